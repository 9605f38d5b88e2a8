/*
 * Lets a special customer attach one driver photo, up to five LR/GR images and up to five POD
 * images to a truck, then posts them with the truck and load-post ids. Each slot follows one path:
 * a picker dialog sets that slot's pending flag and, after a permission check, starts the camera
 * (request code 1) or gallery (request code 2). onActivityResult then sets capturedFile, and
 * loadSelectedImage compresses, Base64-encodes and stores the image for whichever flag is set.
 * Save sends everything stored in one request, and the reply closes the screen, logs the user out
 * or offers a retry.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import compress.CompressListener;
import compress.ImageCompressor;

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

public class TruckDetailsForSpactialCustomer extends Activity {
    /**
     * Created on the first submit and reused for every retry, so repeated submits never stack
     * several progress dialogs.
     */
    ProgressDialog progressDialog;
    ImageButton imageButton;
    Button saveButton;
    /**
     * Set only on the pre-Marshmallow camera path and read back in onActivityResult to find the
     * captured photo.
     */
    Uri cameraOutputUri;
    Button cancelButton;
    // ✅ Driver Image
    ImageView driverImageView;
    // ✅ LR/GR section
    ImageView lrGrAddView;
    LinearLayout lrGrContainer;
    LinearLayout.LayoutParams lrGrParams;
    // ✅ POD section
    ImageView podAddView;
    /**
     * The raw image from the camera or gallery. onActivityResult sets it and loadSelectedImage
     * reads it, so it must be set before that method runs.
     */
    private File capturedFile;
    /**
     * Output of ImageCompressor for the latest image. It is overwritten on each compression and
     * only used to decode the bitmap.
     */
    private File compressedImage;
    /**
     * Read from the launching intent with a default of 0 and only stored here; the submit request
     * takes its ids from other extras.
     */
    int postingId = 0;
    LinearLayout podContainer;
    LinearLayout.LayoutParams podParams;

    // ✅ Driver Image
    boolean driverImagePending = false;
    /**
     * Base64 JPEG of the driver photo. It stays empty until a photo is loaded and is sent as
     * DriverImage, still empty if none was chosen.
     */
    String driverImageBase64 = "";

    // ✅ LR/GR Images
    String lrGrImageBase64 = "";
    /**
     * Holds each LR/GR Base64 string. Its size enforces the five-image limit in onLrGrAddClick,
     * while the parallel JsonArray is what gets sent.
     */
    ArrayList<String> lrGrImages = new ArrayList<>();
    JsonArray lrGrImageArray = new JsonArray();
    /**
     * Cleared with the other flags when the camera or gallery returns without RESULT_OK, so a
     * later image does not land in the wrong slot.
     */
    boolean lrGrPending = false;

    // ✅ POD Images
    String podImageBase64 = "";
    /**
     * Holds each POD Base64 string. Its size is checked against the limit of five in
     * onPodAddClick.
     */
    ArrayList<String> podImages = new ArrayList<>();
    /**
     * Sent as FileByteArrayPOD, with one entry appended per loaded POD image in the order the
     * images were added.
     */
    JsonArray podImageArray = new JsonArray();
    boolean podPending = false;

    static {
        // Runs once, when the class is first initialized. If the library cannot be loaded, an
        // UnsatisfiedLinkError is thrown before the activity is usable.
        System.loadLibrary("native-lib");
    }


    /**
     * Opens the LR/GR picker only while fewer than five are stored. Example: with four stored the
     * picker opens and the fifth is added; the next tap shows the limit toast.
     */
    private void onLrGrAddClick(View view) {

        // ✅ Keyboard hide karo
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the clicked view's window token, so the keyboard is hidden before the picker dialog
        // appears over the screen.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

        if (lrGrImages.size() < 5) {
            showLrGrImagePicker();
        } else {
            Toast.makeText(this, getString(R.string.you_can_not_add_more_than_five_lr_gr_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works the same way as onLrGrAddClick but for POD images, with its own list and its own
     * message.
     */
    private void onPodAddClick(View view) {

        // ✅ Keyboard hide karo
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

        if (podImages.size() < 5) {
            showPodImagePicker();
        } else {
            Toast.makeText(this, getString(R.string.you_can_not_add_more_then_five_pod), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dexter's error listener calls this on older releases. It offers the settings dialog and also
     * shows a short toast.
     */
    private void onStoragePermissionDenied(DexterError error) {
        showPermissionRationale();
        Toast.makeText(this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Dexter's error listener calls this on Tiramisu and later. It behaves the same as
     * onStoragePermissionDenied.
     */
    private void onMediaPermissionDenied(DexterError error) {
        showPermissionRationale();
        Toast.makeText(this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

// ✅ DRIVER IMAGE picker


    private void onDriverImageOptionSelected(CharSequence[] items, DialogInterface dialog, int which) {
        // The option is matched by its localized text, not its position, so these labels must
        // match the strings passed to setItems. The flag is set before any permission request so
        // the image is routed to the driver slot once it arrives.
        if (items[which].equals(getString(R.string.take_photo))) {
            driverImagePending = true;
            int cameraPermission = ContextCompat.checkSelfPermission(TruckDetailsForSpactialCustomer.this, android.Manifest.permission.CAMERA);
            int storagePermission;
            // From Tiramisu on, image reads are guarded by READ_MEDIA_IMAGES instead of
            // READ_EXTERNAL_STORAGE, so the check picks the permission that exists on the running
            // release.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                storagePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                storagePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // true means the permission callback opens the camera after everything is granted,
                // rather than the gallery.
                requestImagePermissions(true);
            }
        } else if (items[which].equals(getString(R.string.choose_frome_gallery))) {
            driverImagePending = true;
            // The gallery path also checks the write-storage permission. Both this and the
            // media-read permission must be granted before the picker opens straight away.
            int storagePermission = ContextCompat.checkSelfPermission(TruckDetailsForSpactialCustomer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int mediaPermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mediaPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                mediaPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (storagePermission == PackageManager.PERMISSION_GRANTED && mediaPermission == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                requestImagePermissions(false);
            }
        } else if (items[which].equals(getString(R.string.cancel))) {
            // Cancel clears the flag so a stray later result cannot be stored as a driver photo.
            driverImagePending = false;
            dialog.dismiss();
        }
    }

// ✅ LR/GR IMAGE picker


    private void onLrGrImageOptionSelected(CharSequence[] items, DialogInterface dialog, int which) {
        // Same option matching as the driver picker. This flag routes the next image into the
        // LR/GR container and array.
        if (items[which].equals(getString(R.string.take_photo))) {
            lrGrPending = true;
            int cameraPermission = ContextCompat.checkSelfPermission(TruckDetailsForSpactialCustomer.this, android.Manifest.permission.CAMERA);
            int storagePermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                storagePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                storagePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                requestImagePermissions(true);
            }
        } else if (items[which].equals(getString(R.string.choose_frome_gallery))) {
            // The gallery path checks write storage plus the release-specific read permission, as
            // in the driver handler.
            lrGrPending = true;
            int storagePermission = ContextCompat.checkSelfPermission(TruckDetailsForSpactialCustomer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int mediaPermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mediaPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                mediaPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (storagePermission == PackageManager.PERMISSION_GRANTED && mediaPermission == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                requestImagePermissions(false);
            }
        } else if (items[which].equals(getString(R.string.cancel))) {
            // Dismissing via Cancel leaves no LR/GR image pending.
            lrGrPending = false;
            dialog.dismiss();
        }
    }

// ✅ POD IMAGE picker


    private void onPodImageOptionSelected(CharSequence[] items, DialogInterface dialog, int which) {
        // Same flow as the other two pickers, but it sets podPending so loadSelectedImage appends
        // to the POD container and array.
        if (items[which].equals(getString(R.string.take_photo))) {
            podPending = true;
            int cameraPermission = ContextCompat.checkSelfPermission(TruckDetailsForSpactialCustomer.this, android.Manifest.permission.CAMERA);
            int storagePermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                storagePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                storagePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                requestImagePermissions(true);
            }
        } else if (items[which].equals(getString(R.string.choose_frome_gallery))) {
            podPending = true;
            int storagePermission = ContextCompat.checkSelfPermission(TruckDetailsForSpactialCustomer.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int mediaPermission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mediaPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                mediaPermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // Only when both checks pass is the gallery opened at once. Otherwise Dexter requests
            // permissions and opens it from its callback.
            if (storagePermission == PackageManager.PERMISSION_GRANTED && mediaPermission == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                requestImagePermissions(false);
            }
        } else if (items[which].equals(getString(R.string.cancel))) {
            // Clearing here keeps podPending from capturing the next camera or gallery result.
            podPending = false;
            dialog.dismiss();
        }
    }

    /**
     * Handles the rationale dialog's negative button. It only closes the dialog and leaves the
     * pending flag as it was.
     */
    private static void onDialogCancelClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The dialog is cancelled before settings opens, so it is gone when the user comes back.
     */
    private void onGoToSettingsClick(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    /**
     * Builds a "package:" URI from this app's package name. ACTION_APPLICATION_DETAILS_SETTINGS
     * needs that URI to open this app's own details page, where permissions can be changed.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * isCamera picks the action run once every requested permission is granted. A partial grant
     * opens nothing, and a permanent denial also shows the settings dialog.
     */
    private void requestImagePermissions(final boolean isCamera) {
        // Requests the same permission set as checked above for this release. On older releases
        // storage permissions are requested together with CAMERA even for the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withActivity(this).withPermissions(isCamera
                    ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}
                    : new String[]{Manifest.permission.READ_MEDIA_IMAGES}).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // Both outcome checks run independently. A report with every permission
                    // granted opens the chosen source, and any permanent denial additionally shows
                    // the settings rationale.
                    if (report.areAllPermissionsGranted()) {
                        if (isCamera) openCamera();
                        else openGallery();
                    }
                    if (report.isAnyPermissionPermanentlyDenied())
                        showPermissionRationale();
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continues the request so the system prompt still appears, and shows a toast
                    // alongside it.
                    token.continuePermissionRequest();
                    Toast.makeText(TruckDetailsForSpactialCustomer.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                }
            }).withErrorListener(error -> onMediaPermissionDenied(error)).onSameThread().check();
        } else {
            // On releases before Tiramisu all three permissions are requested whatever isCamera
            // is, so a gallery pick also prompts for CAMERA.
            Dexter.withActivity(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // Same handling as the Tiramisu branch: the camera or gallery opens only if
                    // every listed permission was granted.
                    if (report.areAllPermissionsGranted()) {
                        if (isCamera) openCamera();
                        else openGallery();
                    }
                    if (report.isAnyPermissionPermanentlyDenied())
                        showPermissionRationale();
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    token.continuePermissionRequest();
                    Toast.makeText(TruckDetailsForSpactialCustomer.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                }
            }).withErrorListener(error -> onStoragePermissionDenied(error)).onSameThread().check();
        }
    }

    /**
     * Builds the three-option dialog. The items array is captured by the lambda so the handler can
     * compare the tapped label by index.
     */
    private void showDriverImagePicker() {
        final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_frome_gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, (dialog, which) -> onDriverImageOptionSelected(items, dialog, which));
        builder.show();
    }

    /**
     * Same three options as the driver picker. The handler receives this exact array, which is why
     * matching by text works.
     */
    private void showLrGrImagePicker() {
        final CharSequence[] options = {
                getString(R.string.take_photo),
                getString(R.string.choose_frome_gallery),
                getString(R.string.cancel)
        };

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.add_photo));

        adb.setItems(options, (dialog, item) -> onLrGrImageOptionSelected(options, dialog, item));

        adb.show();
    }

    /**
     * Mirrors showLrGrImagePicker, routing the choice to the POD handler.
     */
    private void showPodImagePicker() {
        final CharSequence[] options = {
                getString(R.string.take_photo),
                getString(R.string.choose_frome_gallery),
                getString(R.string.cancel)
        };

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(getString(R.string.add_photo));

        adb.setItems(options, (dialog, item) -> onPodImageOptionSelected(options, dialog, item));

        adb.show();
    }

    /**
     * Shown for permanent denials and Dexter errors. The positive button sends the user to app
     * settings and the negative one just closes.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_permissions));
        builder.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) ->
                onGoToSettingsClick(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) ->
                onDialogCancelClick(dialog, which));
        builder.show();
    }

    /**
     * Request code 2 marks a gallery result in onActivityResult, where data.getData() gives the
     * picked image URI.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code must stay in step with the check in onActivityResult, or the picked
        // image is ignored.
        startActivityForResult(intent, 2);
    }

    /**
     * Sends every stored image in one call. It is also called again by each retry button, so it
     * rebuilds the request from the current field values each time.
     */
    private void submitTruckDetails() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on a finishing activity can throw, so the progress dialog is skipped in
        // that state.
        if (!isFinishing()) {
            progressDialog.show();
        }



        // empid and customerId both come from the stored login id, and postType comes from the
        // stored last-login-time value.
        String empid      = AppUtil.prefs.getLoginId();
        String postType   = AppUtil.prefs.getLastLoginTime();

        // TruckId and LoadPostId are read from the launching intent on every submit. A missing
        // extra is passed on as null.
        String truckId    = getIntent().getStringExtra("TruckId");
        String postId     = getIntent().getStringExtra("LoadPostId");
        String customerId = AppUtil.prefs.getLoginId();


        JsonObject encryptJsonRequest =
                new ApiRequestBuilder().buildTruckAddedByRequest(
                        empid, postType, truckId, postId, customerId
                );

        // The fixed fields are added after the builder's base request. Invoice and weight slips
        // are always sent as empty strings, and the arrays go in as built, possibly empty.
        encryptJsonRequest.addProperty("DriverImage", driverImageBase64);
        encryptJsonRequest.addProperty("InvoiceSlipImage", "");
        encryptJsonRequest.addProperty("WeightSlipImage", "");
        encryptJsonRequest.add("FileByteArrayLRGR", lrGrImageArray);
        encryptJsonRequest.add("FileByteArrayPOD", podImageArray);


        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> createPostCall = apiService.post(ConfigForAPIURL.addTruckForLoadPostQuotationSpecialCustomer, encryptJsonRequest);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the dialogs and toasts below can touch the UI.
        createPostCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // Checking isFinishing first avoids touching the dialog after the activity has
                // started closing.
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Order matters: SocketTimeoutException is an IOException, so it must be tested
                // before the IOException branch to get its own title.
                if (error instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(TruckDetailsForSpactialCustomer.this, 1);

                    builder.setTitle("Connection Timeout");

                    builder.setMessage(getString(R.string.error_msg));

                    builder.setPositiveButton(getString(R.string.ok));

                    builder.setNegativeButton(getString(R.string.cancel));

                    builder.setCancelable(true);

                    builder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // The positive button closes this activity and every activity below it
                            // in the same task, not just this screen.
                            finishAffinity();
                        }
                    });

                    builder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // The negative button retries with the same data. submitTruckDetails
                            // shows the reused progress dialog again before sending.
                            submitTruckDetails();
                            builder.dismiss();
                        }
                    });

                    builder.show();

                } else if (error instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(TruckDetailsForSpactialCustomer.this, 1);

                    builder.setTitle("Check your internet connection");

                    builder.setMessage(getString(R.string.error_msg));

                    builder.setPositiveButton(getString(R.string.ok));

                    builder.setNegativeButton(getString(R.string.cancel));

                    builder.setCancelable(true);

                    builder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    builder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            submitTruckDetails();
                            builder.dismiss();
                        }
                    });

                    builder.show();

                } else if (error instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(TruckDetailsForSpactialCustomer.this, 1);

                    builder.setTitle(("Check your internet connection"));

                    builder.setMessage((getString(R.string.error_msg)));

                    builder.setPositiveButton((getString(R.string.ok)));

                    builder.setNegativeButton((getString(R.string.cancel)));

                    builder.setCancelable(true);

                    builder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    builder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            submitTruckDetails();
                            builder.dismiss();
                        }
                    });

                    builder.show();

                } else {
                    // A call cancelled through Call.cancel() also reaches onFailure. That case
                    // only logs and shows no dialog.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + error.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(TruckDetailsForSpactialCustomer.this, 1);

                        // The title includes the throwable's localized message, which may be null
                        // and then appears as the text "null".
                        builder.setTitle("Network Error : " + error.getLocalizedMessage());

                        builder.setMessage(getString(R.string.error_msg));

                        builder.setPositiveButton(getString(R.string.ok));

                        builder.setNegativeButton(getString(R.string.cancel));

                        builder.setCancelable(true);

                        builder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });

                        builder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitTruckDetails();
                                builder.dismiss();
                            }
                        });

                        builder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The body is read before the status check. For a non-200 status Retrofit leaves
                // it null, and it is only used on the 200 path.
                JsonObject encryptedJsonObject = response.body();

                if (response.code() == 200) {

                    try {


                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();

                        // The reply is encrypted, so it is decrypted into a JSONObject before any
                        // flag is read. A missing key makes getBoolean or getString throw into the
                        // catch below.
                        JSONObject result = apiRequestBuilder.decryptResponse(encryptedJsonObject);

                        // Three outcomes: valid and authorised shows the message and closes this
                        // screen; valid but unauthorised logs out and closes the whole task;
                        // invalid shows a long toast and keeps the screen open for another try.
                        if (result.getBoolean("IsValid")) {

                            if (result.getBoolean("IsAuthorisedUser")) {

                                Toast.makeText(TruckDetailsForSpactialCustomer.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                                finish();

                            } else {

                                // Logout runs before finishAffinity so the session is cleared
                                // while the activity stack is torn down.
                                AppUtil.logoutUser(TruckDetailsForSpactialCustomer.this);
                                Toast.makeText(TruckDetailsForSpactialCustomer.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();

                            }

                        } else {

                            Toast.makeText(TruckDetailsForSpactialCustomer.this, result.getString("Message"), Toast.LENGTH_LONG).show();

                        }


                    } catch (Exception e) {
                        // A decryption or JSON failure is only printed. The progress dialog is
                        // already gone, so the user sees no feedback and stays on the screen.
                        e.printStackTrace();
                    }

                } else {

                    AlertDialogBuilder builder = new AlertDialogBuilder(TruckDetailsForSpactialCustomer.this, 1);

                    // For a non-200 status the title joins the HTTP reason and code, e.g. "Not
                    // Found - 404".
                    builder.setTitle(response.message() + " - " + response.code());

                    builder.setMessage(getString(R.string.error_msg));

                    builder.setPositiveButton(getString(R.string.ok));

                    builder.setNegativeButton(getString(R.string.cancel));

                    builder.setCancelable(true);

                    builder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    builder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            submitTruckDetails();
                            builder.dismiss();
                        }
                    });

                    builder.show();
                }
            }
        });

    }

    /**
     * Request code 1 marks a camera result. The output location chosen here must match the place
     * onActivityResult reads the photo from.
     */
    private void openCamera() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent camera_intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // Always writes to the same image.jpg under the app's private files directory, so each
            // capture overwrites the previous one. That is safe only because each image is encoded
            // before the next capture.
            File path = new File(this.getFilesDir(), "Freight India/path");
            if (!path.exists()) path.mkdirs();
            File image = new File(path, "image.jpg");
            Uri imageUri = FileProvider.getUriForFile(this,
                    "in.EvriVio.FreightIndia.provider", image);
            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(camera_intent, 1);

        } else {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Older releases take a plain file URI on external storage. It is kept in
            // cameraOutputUri because onActivityResult has no other way to find it.
            cameraOutputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "my_images"));
            i.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
            startActivityForResult(i, 1);
        }


    }

    /**
     * The bitmap is encoded once at JPEG quality 80, and the returned bytes are what gets
     * Base64-encoded for upload.
     */
    private byte[] compressToJpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream); // 80 is the quality
        return stream.toByteArray();
    }

    /**
     * Only the most recent Base64 string of each kind is checked, so any single driver, LR/GR or
     * POD image is enough. Example: one POD image alone makes podImageBase64 non-empty and the
     * submit goes ahead.
     */
    private void onSaveClick(View view) {
        if (driverImageBase64.isEmpty() &&
                lrGrImageBase64.isEmpty() &&
                podImageBase64.isEmpty()) {
            Toast.makeText(this, getString(R.string.upload_atleast_one_document), Toast.LENGTH_SHORT).show();
        } else {
            submitTruckDetails();
        }
    }


    /**
     * Any result other than RESULT_OK clears all three pending flags, so backing out of the camera
     * or gallery leaves nothing waiting for the next image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            driverImagePending = false;
            lrGrPending = false;
            podPending = false;
        }

        if (requestCode == 1 && resultCode == RESULT_OK) {
            // CAMERA
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File path = new File(this.getFilesDir(), "Freight India/path");
                if (!path.exists()) path.mkdirs();
                capturedFile = new File(path, "image.jpg");
            } else {
                try {
                    // Older releases resolve the photo through the URI saved in openCamera. If
                    // that fails, the method returns early and the pending flag stays set.
                    capturedFile = FileUtil.from(
                            TruckDetailsForSpactialCustomer.this, cameraOutputUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            loadSelectedImage();

        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // GALLERY
            try {
                // The gallery URI is turned into a File for the compressor. If that throws,
                // nothing is loaded and the flag stays set until the next result.
                capturedFile = FileUtil.from(
                        TruckDetailsForSpactialCustomer.this, data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            loadSelectedImage();
        }
    }

    /**
     * Sets up the screen and wires every click. No image state is restored from
     * savedInstanceState, so stored images are lost if the activity is recreated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout and later getString
        // calls use the chosen language.
        AppUtil.setLocale(this);
        setContentView(R.layout.add_document_for_recieved_quot_assign_truck);

        // Uses 0 when the extra is absent.
        postingId = getIntent().getIntExtra("PostingId", 0);

        saveButton = findViewById(R.id.truckDetailsSave);
        cancelButton = findViewById(R.id.truckDetailsCancel);
        saveButton.setOnClickListener(v -> onSaveClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        imageButton = findViewById(R.id.btnImage);
        imageButton.setOnClickListener(v -> onBackClick(v));

        // ✅ Driver Image
        driverImageView = findViewById(R.id.addPhoto);
        driverImageView.setOnClickListener(v -> onDriverPhotoClick(v));

        // ✅ LR/GR
        lrGrAddView = findViewById(R.id.addLR_GR);
        lrGrContainer = findViewById(R.id.LR_GR_container);
        lrGrAddView.setOnClickListener(v -> onLrGrAddClick(v));

        // ✅ POD
        podAddView = findViewById(R.id.addPOD);
        podContainer = findViewById(R.id.POD_Container);
        podAddView.setOnClickListener(v -> onPodAddClick(v));
    }


    /**
     * Compresses capturedFile asynchronously, so it must be set before this call. Success decodes
     * the result, re-encodes it as JPEG and hands the bytes to the slot whose flag is set.
     */
    public void loadSelectedImage() {
        ImageCompressor.load(TruckDetailsForSpactialCustomer.this, capturedFile)
                .setLevel(3)
                .compress(new CompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "start");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Decoding then rescaling to the bitmap's own width and height gives a
                        // same-size bitmap, and compressToJpeg produces the bytes actually
                        // uploaded.
                        compressedImage = file;

                        Bitmap imageBitmap = BitmapFactory.decodeFile(compressedImage.getPath());
                        Bitmap res = Bitmap.createScaledBitmap(imageBitmap,
                                imageBitmap.getWidth(),
                                imageBitmap.getHeight(), true);
                        byte[] bitmapByte = compressToJpeg(res);

                        // The flags are checked in this order and only the first set one takes the
                        // image. The picker handlers set exactly one flag before opening the
                        // camera or gallery. Each flag is cleared after its image is stored or
                        // when the camera or gallery is left without a result.
                        if (driverImagePending) {
                            driverImageBase64 = Base64.encodeToString(bitmapByte, Base64.DEFAULT);

                            int targetWidth = 128;
                            // The thumbnail keeps the aspect ratio at 128 pixels wide. Example: a
                            // 1600x1200 image gives 1200 × (128 / 1600) = 96, so the preview is
                            // 128x96.
                            int targetHeight = (int) (imageBitmap.getHeight() * (128.0 / imageBitmap.getWidth()));
                            Bitmap resized = Bitmap.createScaledBitmap(imageBitmap, targetWidth, targetHeight, true);
                            driverImageView.setImageBitmap(resized);
                            driverImagePending = false;

                        } else if (lrGrPending) {
                            lrGrImageBase64 = Base64.encodeToString(bitmapByte, Base64.DEFAULT);

                            // New params are built for each image. The sizes are in pixels, so
                            // every added thumbnail sits in a fixed 200x200 box with small
                            // margins.
                            lrGrParams = new LinearLayout.LayoutParams(200, 200);
                            lrGrParams.setMargins(5, 2, 5, 2);
                            lrGrParams.gravity = Gravity.CENTER;

                            ImageView imageView = new ImageView(TruckDetailsForSpactialCustomer.this);
                            imageView.setBackgroundColor(ContextCompat.getColor(TruckDetailsForSpactialCustomer.this, R.color.theme_color));
                            imageView.setPadding(2, 2, 2, 2);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            int targetWidth = 128;
                            int targetHeight = (int) (imageBitmap.getHeight() * (128.0 / imageBitmap.getWidth()));
                            Bitmap resized = Bitmap.createScaledBitmap(imageBitmap, targetWidth, targetHeight, true);
                            imageView.setImageBitmap(resized);
                            imageView.setLayoutParams(lrGrParams);
                            // Each LR/GR image appends one more view to the container, so the
                            // previews appear in the order they were added.
                            lrGrContainer.addView(imageView);

                            // The same string goes into the list, which counts images for the
                            // limit, and into the JsonArray sent as FileByteArrayLRGR.
                            lrGrImages.add(lrGrImageBase64);
                            lrGrImageArray.add(lrGrImageBase64);
                            lrGrPending = false;

                        } else if (podPending) {
                            // Same steps as the LR/GR branch, but the results go into the POD
                            // container, list and array.
                            podImageBase64 = Base64.encodeToString(bitmapByte, Base64.DEFAULT);

                            podParams = new LinearLayout.LayoutParams(200, 200);
                            podParams.setMargins(5, 2, 5, 2);
                            podParams.gravity = Gravity.CENTER;

                            ImageView imageView = new ImageView(TruckDetailsForSpactialCustomer.this);
                            imageView.setBackgroundColor(ContextCompat.getColor(TruckDetailsForSpactialCustomer.this, R.color.theme_color));
                            imageView.setPadding(2, 2, 2, 2);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            int targetWidth = 128;
                            // Same aspect-preserving 128-pixel-wide thumbnail calculation as the
                            // other branches.
                            int targetHeight = (int) (imageBitmap.getHeight() * (128.0 / imageBitmap.getWidth()));
                            Bitmap resized = Bitmap.createScaledBitmap(imageBitmap, targetWidth, targetHeight, true);

                            imageView.setImageBitmap(resized);
                            imageView.setLayoutParams(podParams);
                            podContainer.addView(imageView);

                            // The list length drives the POD limit check, and the JsonArray is
                            // sent as FileByteArrayPOD.
                            podImages.add(podImageBase64);
                            podImageArray.add(podImageBase64);
                            podPending = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a compression failure only a log line is written, and the pending
                        // flag stays set for the next image.
                        Log.i("TAG", "start");
                    }
                });
    }

    /**
     * The back button closes only this activity and discards any images not yet submitted.
     */
    private void onBackClick(View view) {

        finish();
    }

    /**
     * The driver photo has no count limit. Each new one replaces the stored string and the
     * preview.
     */
    private void onDriverPhotoClick(View view) {
        showDriverImagePicker();
    }

    /**
     * Cancel closes the screen like the back button, with no confirmation and no request sent.
     */
    private void onCancelClick(View view) {
        finish();
    }
}
