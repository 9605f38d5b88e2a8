/*
 * Collects truck document photos and posts them to the server in a single request. Tapping a photo
 * slot opens a three-item dialog. The chosen source sets that slot's picking flag, checks
 * permissions or asks for them through Dexter, and then starts the camera or gallery for a result.
 * onActivityResult turns the result into imageFile, and processSelectedImage compresses it,
 * Base64-encodes it and stores it in whichever slot's flag is set, showing a thumbnail. Driver,
 * weight slip and invoice hold one image each, while LR_GR and POD each append up to five; Save
 * sends everything through uploadTruckDocuments.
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

import com.android.volley.NoConnectionError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import compress.CompressListener;
import compress.ImageCompressor;
import dialog.AlertDialogBuilder;
import util.FileUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Activity reads the TruckId and LoadPostId intent extras only when uploading, so both must be
 * put on the starting Intent. Image state is kept in plain fields, so nothing here carries it
 * across a recreation of the Activity.
 */
public class AddTruckDocumentForMyTrip extends Activity {
    /**
     * Save starts the upload once at least one slot holds an image; Cancel closes this screen
     * without sending anything.
     */
    Button saveButton,cancelButton;
    ImageView addPhotoView;
    ImageView weightSlipView;
    ImageView invoiceView;
    ImageView addLrGrView;
    /**
     * Each LR_GR image that is added gets a new ImageView appended here; POD images go to
     * podContainer the same way.
     */
    LinearLayout lrGrContainer;
    ImageView addPodView;
    LinearLayout podContainer;
    /**
     * Bound to onImageButtonClicked, which closes the screen exactly as Cancel does.
     */
    ImageButton imageButton;

    // Used to load the 'native-lib' library on application startup.
    static {
        // Runs once when the class is initialised, before onCreate. If the library cannot be
        // found, the class fails to load instead of failing later.
        System.loadLibrary("native-lib");
    }

    // Class-level variables
    private File imageFile;
    /**
     * Output of the last successful compression, replaced each time; imageFile above it is the
     * input that onActivityResult sets just before processSelectedImage runs.
     */
    private File compressedFile;
    /**
     * Assigned only on the pre-M camera path, because onActivityResult needs the same Uri to find
     * the captured photo; on newer versions the file path is rebuilt instead.
     */
    Uri cameraUri;
    /**
     * Both LayoutParams are recreated for each thumbnail added, so every view ends up with its own
     * params instance.
     */
    LinearLayout.LayoutParams lrGrLayoutParams;
    LinearLayout.LayoutParams podLayoutParams;
    /**
     * Created lazily on the first upload and then reused, so a retry from an error dialog shows
     * the same dialog again.
     */
    ProgressDialog progressDialog;

    // Data holders
    String driverImage = "";
    /**
     * Base64 JPEG strings; an empty string means the slot has no image, and that is the value
     * onSaveClicked tests.
     */
    String invoiceImage = "";
    String weightSlipImage = "";
    /**
     * These two keep only the most recent LR_GR or POD image; the full sets travel in the
     * JsonArrays below, so these strings matter only to the Save check.
     */
    String podImageData = "";
    String lrGrImageData = "";

    // Collections
    ArrayList<String> lrGrImages = new ArrayList<>();
    /**
     * Receives the same strings as lrGrImages. The list's size enforces the limit of five, and the
     * JsonArray is what goes into the request as FileByteArrayLRGR.
     */
    JsonArray lrGrImageArray = new JsonArray();
    ArrayList<String> podImages = new ArrayList<>();
    /**
     * POD counterpart of the LR_GR pair, sent as FileByteArrayPOD.
     */
    JsonArray podImageArray = new JsonArray();

    // State flags
    boolean pickingDriverImage = false;
    /**
     * Together the five flags route a finished image to its slot. A source handler sets one of
     * them, processSelectedImage checks them in the order driver, weight slip, invoice, LR_GR,
     * POD, fills the first one that is true and clears it, and a result that is not OK clears all
     * five.
     */
    boolean pickingWeightSlip = false;
    boolean pickingInvoice = false;
    boolean pickingLrGrImage = false;
    boolean pickingPodImage = false;

    /**
     * Binds every view and click handler. No image state is restored here, so every slot starts
     * empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, ahead of any view being inflated.
        AppUtil.setLocale(this);
        setContentView(R.layout.add_truck_doc_for_my_trip);
        saveButton = findViewById(R.id.truckDetailsSave);
        cancelButton = findViewById(R.id.truckDetailsCancel);
        // Method references send each click to a private handler that ignores the View it
        // receives.
        saveButton.setOnClickListener(this::onSaveClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        imageButton = findViewById(R.id.btnImage);
        imageButton.setOnClickListener(this::onImageButtonClicked);
        addPhotoView = findViewById(R.id.addPhoto);
        addPhotoView.setOnClickListener(this::onAddPhotoClicked);
        weightSlipView = findViewById(R.id.weight_slip_image);
        weightSlipView.setOnClickListener(this::onWeightSlipClicked);
        invoiceView = findViewById(R.id.invoice_image);
        invoiceView.setOnClickListener(this::onInvoiceClicked);
        addLrGrView = findViewById(R.id.addLR_GR);
        lrGrContainer = findViewById(R.id.LR_GR_container);
        addLrGrView.setOnClickListener(this::onAddLrGrClicked);
        addPodView = findViewById(R.id.addPOD);
        podContainer = findViewById(R.id.POD_Container);
        addPodView.setOnClickListener(this::onAddPodClicked);
    }
    /**
     * Ends the Activity without sending anything, which discards any images already picked.
     */
    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * Acts the same as Cancel.
     */
    private void onImageButtonClicked(View view) {
        finish();
    }

    /**
     * Opens the source dialog for the single driver photo; picking again replaces the earlier
     * image.
     */
    private void onAddPhotoClicked(View view) {
        showDriverImageDialog();
    }

    private void onWeightSlipClicked(View view) {
        showWeightSlipImageDialog();
    }

    private void onInvoiceClicked(View view) {
        showInvoiceImageDialog();
    }

    private void onAddLrGrClicked(View view) {
        // Hides the soft keyboard before the dialog opens, using the clicked view's window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

        // Allows an add while the count is 0 to 4. For example, after the fifth image the size is
        // 5 and the toast is shown instead of the dialog.
        if (lrGrImages.size() < 5) {
            showLrGrImageDialog();
        } else {
            Toast.makeText(this,getString(R.string.you_can_not_add_more_than_five_lr_gr_image), Toast.LENGTH_SHORT).show();
        }
    }

    private void onAddPodClicked(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

        // Same cap of five as LR_GR, counted on podImages.
        if (podImages.size() < 5) {
            showPodImageDialog();
        } else {
            Toast.makeText(this,getString(R.string.you_can_not_add_more_then_five_pod), Toast.LENGTH_SHORT).show();
        }
    }

    private void onSaveClicked(View view) {
        // Any one non-empty string is enough to upload. Slots left empty are still sent as empty
        // strings or empty arrays.
        if (!driverImage.isEmpty() || !invoiceImage.isEmpty() || !weightSlipImage.isEmpty() || !podImageData.isEmpty() || !lrGrImageData.isEmpty()) {
            uploadTruckDocuments();
        } else {
            Toast.makeText(this,getString(R.string.upload_atleast_one_document), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 80 and returns the bytes, which are then
     * Base64-encoded for the request.
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Static because it only cancels the dialog it is given and needs no Activity state.
     */
    private static void onNegativeDialogClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
    /**
     * Runs when Dexter reports an error instead of a result; it offers the settings dialog and
     * shows a toast.
     */
    private void onCameraPermissionError(DexterError error) {
        showPermissionRationale();
        Toast.makeText(this,getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same behaviour as onCameraPermissionError; it is wired to the request path used below
     * Android 13.
     */
    private void onStoragePermissionError(DexterError error) {
        showPermissionRationale();
        Toast.makeText(this,getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks the branch by comparing the clicked item's text with the same string resources that
     * built the dialog, so the labels must stay identical. Both photo branches set the driver flag
     * before any permission check, so the flag is already in place when the result comes back.
     */
    private void onDriverImageSourceChosen(CharSequence[] items, DialogInterface dialog, int which) {
        // The camera branch needs CAMERA and image-read access; the gallery branch below needs
        // write and read access.
        if (items[which].equals(getString(R.string.take_photo))) {
            pickingDriverImage = true;
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // From Android 13 (TIRAMISU) image access is READ_MEDIA_IMAGES; earlier versions use
            // READ_EXTERNAL_STORAGE. If both checks pass, the camera opens at once without asking.
            int readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                    : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);if (cameraPermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // true tells requestImagePermissions to open the camera rather than the gallery
                // once everything is granted.
                requestImagePermissions(true);
            }
        } else if (items[which].equals(getString(R.string.choose_frome_gallery))) {
            pickingDriverImage = true;
            // Both the write and read results must be PERMISSION_GRANTED before the gallery opens
            // directly; otherwise the request goes through Dexter with useCamera false.
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);int readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                    : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                requestImagePermissions(false);
            }
        } else if (items[which].equals(getString(R.string.cancel))) {
            // Cancel clears only this slot's flag and closes the dialog.
            pickingDriverImage = false;
            dialog.dismiss();
        }
    }

    /**
     * Same flow as the driver handler, but it sets pickingLrGrImage, so the finished image is
     * appended to the LR_GR list instead of replacing a single slot.
     */
    private void onLrGrImageSourceChosen(CharSequence[] items, DialogInterface dialog, int which) {
        if (items[which].equals(getString(R.string.take_photo))) {
            pickingLrGrImage = true;
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                    : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);if (cameraPermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                requestImagePermissions(true);
            }
        } else if (items[which].equals(getString(R.string.choose_frome_gallery))) {
            pickingLrGrImage = true;
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                    : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                requestImagePermissions(false);
            }
        } else if (items[which].equals(getString(R.string.cancel))) {
            pickingLrGrImage = false;
            dialog.dismiss();
        }
    }

    /**
     * Same flow, routing the image to the invoice slot.
     */
    private void onInvoiceImageSourceChosen(CharSequence[] items, DialogInterface dialog, int which) {
        if (items[which].equals(getString(R.string.take_photo))) {
            pickingInvoice = true;
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                    : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);if (cameraPermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                requestImagePermissions(true);
            }
        } else if (items[which].equals(getString(R.string.choose_frome_gallery))) {
            pickingInvoice = true;
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                    : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                requestImagePermissions(false);
            }
        } else if (items[which].equals(getString(R.string.cancel))) {
            pickingInvoice = false;
            dialog.dismiss();
        }
    }

    /**
     * Same flow, appending the image to the POD list.
     */
    private void onPodImageSourceChosen(CharSequence[] items, DialogInterface dialog, int which) {
        if (items[which].equals(getString(R.string.take_photo))) {
            pickingPodImage = true;
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                    : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);if (cameraPermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                requestImagePermissions(true);
            }
        } else if (items[which].equals(getString(R.string.choose_frome_gallery))) {
            pickingPodImage = true;
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                    : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                requestImagePermissions(false);
            }
        } else if (items[which].equals(getString(R.string.cancel))) {
            pickingPodImage = false;
            dialog.dismiss();
        }
    }

    /**
     * Same flow, routing the image to the weight slip slot.
     */
    private void onWeightSlipImageSourceChosen(CharSequence[] items, DialogInterface dialog, int which) {
        if (items[which].equals(getString(R.string.take_photo))) {
            pickingWeightSlip = true;
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                    : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);if (cameraPermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                requestImagePermissions(true);
            }
        } else if (items[which].equals(getString(R.string.choose_frome_gallery))) {
            pickingWeightSlip = true;
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES)
                    : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                requestImagePermissions(false);
            }
        } else if (items[which].equals(getString(R.string.cancel))) {
            pickingWeightSlip = false;
            dialog.dismiss();
        }
    }

    /**
     * Closes the rationale dialog first, then opens this app's system settings page.
     */
    private void onGoToSettingsClick(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package-scheme Uri built from this app's package name tells the settings screen which
        // app's details to show.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * useCamera only decides what opens after every permission is granted; the set of permissions
     * requested depends on the OS version and not on this flag.
     */
    private void requestImagePermissions(boolean useCamera) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and above it asks for READ_MEDIA_IMAGES and CAMERA together, for the
            // gallery path as well.
            Dexter.withActivity(this).withPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    // Continues the request so the system prompt still appears, and shows a toast
                    // alongside it.
                    permissionToken.continuePermissionRequest();
                    Toast.makeText(AddTruckDocumentForMyTrip.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    // Opens camera or gallery only when every requested permission was granted; if
                    // some are denied but not permanently, nothing further happens.
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        if (useCamera) {
                            openCamera();
                        } else {
                            openGallery();
                        }
                    }
                    // Permanent denial can only be undone in system settings, so the dialog offers
                    // a shortcut there.
                    if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                        showPermissionRationale();
                    }
                }
            }).withErrorListener((error) -> onCameraPermissionError(error)).onSameThread().check();
        } else {
            // Below Android 13 it asks for read, write and camera permissions; the listener
            // behaves the same as the branch above.
            Dexter.withActivity(this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).withListener(new MultiplePermissionsListener() {
                @Override public void onPermissionRationaleShouldBeShown (List < PermissionRequest > list, PermissionToken permissionToken){
                    permissionToken.continuePermissionRequest();
                    Toast.makeText(AddTruckDocumentForMyTrip.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                }@Override public void onPermissionsChecked (MultiplePermissionsReport multiplePermissionsReport){
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        if (useCamera) {
                            openCamera(); // Open the camera if permissions were granted
                        } else {
                            openGallery(); // Open the gallery if permissions were granted
                        }
                    }
                    if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                        showPermissionRationale(); // Prompt the user to open app settings
                    }
                    }
            }).withErrorListener((error) -> onStoragePermissionError(error)).onSameThread().check();
                }
}

    /**
     * Builds the three-item dialog and hands the items array to the handler, which compares the
     * clicked text rather than the index.
     */
    private void showDriverImageDialog() {
        final CharSequence[] items = new CharSequence[3];
        items[0] = getString(R.string.take_photo);
        items[1] = getString(R.string.choose_frome_gallery);
        items[2] = getString(R.string.cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        // The lambda captures items so the handler can read the label at the clicked position.
        builder.setItems(items, (dialog, which) -> onDriverImageSourceChosen(items, dialog, which));
        builder.show();
    }

    /**
     * Same dialog as the driver one, routed to onLrGrImageSourceChosen.
     */
    private void showLrGrImageDialog() {
        final CharSequence[] items = new CharSequence[3];
        items[0] = getString(R.string.take_photo);
        items[1] = getString(R.string.choose_frome_gallery);
        items[2] = getString(R.string.cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, (dialog, which) -> onLrGrImageSourceChosen(items, dialog, which));
        builder.show();
    }

    /**
     * Same dialog, routed to onInvoiceImageSourceChosen.
     */
    private void showInvoiceImageDialog() {
        final CharSequence[] items = new CharSequence[3];
        items[0] = getString(R.string.take_photo);
        items[1] = getString(R.string.choose_frome_gallery);
        items[2] = getString(R.string.cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, (dialog, which) -> onInvoiceImageSourceChosen(items, dialog, which));
        builder.show();
    }

    /**
     * Same dialog, routed to onPodImageSourceChosen.
     */
    private void showPodImageDialog() {
        final CharSequence[] items = new CharSequence[3];
        items[0] = getString(R.string.take_photo);
        items[1] = getString(R.string.choose_frome_gallery);
        items[2] = getString(R.string.cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, (dialog, which) -> onPodImageSourceChosen(items, dialog, which));
        builder.show();
    }

    /**
     * Same dialog, routed to onWeightSlipImageSourceChosen.
     */
    private void showWeightSlipImageDialog() {
        final CharSequence[] items = new CharSequence[3];
        items[0] = getString(R.string.take_photo);
        items[1] = getString(R.string.choose_frome_gallery);
        items[2] = getString(R.string.cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, (dialog, which) -> onWeightSlipImageSourceChosen(items, dialog, which));
        builder.show();
    }

    /**
     * Shown after a permanent denial or a Dexter error. The positive button opens app settings and
     * the negative button only closes the dialog.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_permissions));
        builder.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> onGoToSettingsClick(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onNegativeDialogClick(dialog, which));
        builder.show();
    }

    /**
     * Asks the system picker for one image from external media; the chosen Uri comes back in the
     * result Intent's data.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Must stay equal to the REQUEST_GALLERY local in onActivityResult, because the two are
        // declared separately.
        int REQUEST_GALLERY = 2;
        startActivityForResult(intent, REQUEST_GALLERY);
    }
    /**
     * Sends every slot in one POST. This method is also the retry path called from each error
     * dialog, so it must build the whole request again from the current fields each time.
     */
    private void uploadTruckDocuments(){
        // Reuses the existing dialog on retries, so only one is ever created.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(AddTruckDocumentForMyTrip.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on an Activity that is finishing would attach it to a window that is
        // going away, so that case is skipped.
        if (!isFinishing())
        progressDialog.show();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // The session key sent is the stored last login time, and the login id is passed a second
        // time as populateWithId.
        String loginId = AppUtil.prefs.getLoginId();
        String sessionKey = AppUtil.prefs.getLastLoginTime();
        // Either extra is null if the launching Intent did not set it, and that null goes into the
        // request unchanged.
        String truckId=getIntent().getStringExtra("TruckId");
        String loadPostId=getIntent().getStringExtra("LoadPostId");
        String populateWithId=AppUtil.prefs.getLoginId();
        JsonObject requestObject = requestBuilder.buildTruckAddedByRequest(loginId,sessionKey,truckId,loadPostId,populateWithId);
        // The single-image slots are added as strings, empty when nothing was picked; the list
        // slots are added below as arrays.
        requestObject.addProperty("DriverImage",driverImage);
        requestObject.addProperty("InvoiceSlipImage",invoiceImage);
        requestObject.addProperty("WeightSlipImage",weightSlipImage);
        requestObject.add("FileByteArrayLRGR",lrGrImageArray);
        requestObject.add("FileByteArrayPOD",podImageArray);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // Sends the request with Retrofit to the configured endpoint; enqueue runs it
        // asynchronously and reports to the callback.
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.addTruckForLoadPostQuotationSpecialCustomer, requestObject);

        // Both callbacks first dismiss the progress dialog, unless the Activity is finishing,
        // before anything else happens.
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // SocketTimeoutException is an IOException, so it is tested first to get its own
                // timeout title; the IOException branch below would otherwise catch it.
                if(throwable instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddTruckDocumentForMyTrip.this, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    // In every error dialog in this callback, the button labelled OK calls
                    // finishAffinity and closes every activity in the task, while the button
                    // labelled cancel retries the upload and then dismisses the alert.
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });

                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            uploadTruckDocuments();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }else if(throwable instanceof NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddTruckDocumentForMyTrip.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });

                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            uploadTruckDocuments();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if(throwable instanceof IOException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddTruckDocumentForMyTrip.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            uploadTruckDocuments();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other failure puts the throwable's message into the dialog title.
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddTruckDocumentForMyTrip.this, 1);
                    alert.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            uploadTruckDocuments();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }
            }
                // Runs for every HTTP response. Only code 200 is decrypted; any other code shows
                // the message and code with the same OK and retry buttons.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (!isFinishing()) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    // body() is read before the status check, although it is used only inside the
                    // 200 branch.
                    JsonObject jsonResponse = response.body();
                    if (response.code() == 200) { // Successful response
                        try {
                            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                            // The payload is decrypted by ApiRequestBuilder into a JSONObject.
                            // IsValid, IsAuthorisedUser and Message are then read with strict
                            // getters, which throw if a key is missing.
                            JSONObject jsonResp = requestBuilder.decryptResponse(jsonResponse);
                            boolean isValid = jsonResp.getBoolean("IsValid");
                            if (isValid) {
                                boolean isAuthorizedUser = jsonResp.getBoolean("IsAuthorisedUser");
                                // When valid and authorised, the server's Message is shown as a
                                // toast and this screen closes, handing control back to the
                                // caller.
                                if (isAuthorizedUser) {
                                    Toast.makeText(getApplicationContext(),jsonResp.getString("Message"), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    // For an unauthorised user, the session is logged out, the
                                    // message is shown and the whole task is closed.
                                    AppUtil.logoutUser(AddTruckDocumentForMyTrip.this);
                                    Toast.makeText(AddTruckDocumentForMyTrip.this, jsonResp.getString("Message"), Toast.LENGTH_SHORT).show();
                                    finishAffinity();
                                }
                            } else {
                                // When the request is not valid, the server's message is shown and
                                // the screen stays open with its images, so the user can try
                                // again.
                                Toast.makeText(AddTruckDocumentForMyTrip.this, jsonResp.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any exception from decryption or a missing key is only printed; the
                            // progress dialog has already been dismissed, so the screen stays
                            // idle.
                            e.printStackTrace();
                        }
                    } else {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(AddTruckDocumentForMyTrip.this, 1);
                        alert.setTitle(response.message() + " - " + response.code());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                uploadTruckDocuments();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }
                }
            });
    }
    /**
     * Launches the system camera with an output location. onActivityResult must rebuild the same
     * path for Android M and above, and must read cameraUri below M.
     */
    private void openCamera() {
        // Must stay equal to the REQUEST_CAMERA local in onActivityResult.
        int REQUEST_CAMERA = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The directory under app-private storage is created on first use; mkdirs makes any
            // missing parents as well.
            File imageDirectory = new File(getFilesDir(), "Freight India/path");
            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs();
            }
            // The same image.jpg is reused for every capture, so each new photo overwrites the
            // previous one before it is compressed.
            File imageFile = new File(imageDirectory, "image.jpg");
            // A FileProvider content Uri lets the camera app write into this app's private
            // directory. The authority string must match the provider declared for the app.
            Uri uri = FileProvider.getUriForFile(this, "in.EvriVio.FreightIndia.provider", imageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Below M the photo is written to a file called my_images at the root of external
            // storage, and its file Uri is kept in cameraUri.
            File photoFile = new File(Environment.getExternalStorageDirectory(), "my_images");
            cameraUri = Uri.fromFile(photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
    }
    /**
     * Compresses imageFile asynchronously, then turns the result into a Base64 string and a
     * thumbnail for the slot whose picking flag is set. imageFile must already be assigned, which
     * onActivityResult does just before calling this method.
     */
    public void processSelectedImage() {
        ImageCompressor.with(this, imageFile)
                .setQuality(3)
                .compressToFile(new CompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "start");
                    }

                    // The whole result is handled here. If no flag is set, the image is encoded
                    // and then dropped, because no branch matches.
                    @Override
                    public void onSuccess(File compressedFile) {
                        AddTruckDocumentForMyTrip.this.compressedFile = compressedFile;
                        Bitmap originalBitmap = BitmapFactory.decodeFile(AddTruckDocumentForMyTrip.this.compressedFile.getPath());
                        // Scaling to the bitmap's own width and height keeps its size; the pixels
                        // are then re-encoded as JPEG 80 by compressBitmap.
                        Bitmap bitmap = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth(),
                                originalBitmap.getHeight(), true);
                        byte[] byteArray = compressBitmap(bitmap);
                        if (pickingDriverImage) {
                            // Flag 0 is Base64.DEFAULT, which wraps lines in the output; the
                            // string replaces any earlier driver image.
                            driverImage = Base64.encodeToString(byteArray, 0);
                            int desiredWidth = 128;
                            // The thumbnail is 128 pixels wide and keeps the aspect ratio. For
                            // example, a 1600x1200 image gives 1200 * (128 / 1600.0) = 96, so the
                            // thumbnail is 128x96.
                            int desiredHeight = (int) (originalBitmap.getHeight() * ((double) desiredWidth / originalBitmap.getWidth()));
                            Bitmap thumbnail = Bitmap.createScaledBitmap(originalBitmap, desiredWidth, desiredHeight, true);
                            addPhotoView.setImageBitmap(thumbnail);
                            pickingDriverImage = false;
                        } else if (pickingWeightSlip) {
                            weightSlipImage = Base64.encodeToString(byteArray, 0);
                            int desiredWidth = 128;
                            int desiredHeight = (int) (originalBitmap.getHeight() * ((double) desiredWidth / originalBitmap.getWidth()));
                            Bitmap thumbnail = Bitmap.createScaledBitmap(originalBitmap, desiredWidth, desiredHeight, true);
                            weightSlipView.setImageBitmap(thumbnail);
                            pickingWeightSlip = false;
                        } else if (pickingInvoice) {
                            invoiceImage = Base64.encodeToString(byteArray, 0);
                            int desiredWidth = 128;
                            int desiredHeight = (int) (originalBitmap.getHeight() * ((double) desiredWidth / originalBitmap.getWidth()));
                            Bitmap thumbnail = Bitmap.createScaledBitmap(originalBitmap, desiredWidth, desiredHeight, true);
                            invoiceView.setImageBitmap(thumbnail);
                            pickingInvoice = false;
                        } else if (pickingLrGrImage) {
                            lrGrImageData = Base64.encodeToString(byteArray, 0);
                            // Each LR_GR thumbnail goes in a 200x200 box with centre crop, padding
                            // of 2 and the theme colour as background, so a thin coloured border
                            // shows around the image.
                            lrGrLayoutParams = new LinearLayout.LayoutParams(200, 200);
                            lrGrLayoutParams.setMargins(5, 2, 5, 2);
                            lrGrLayoutParams.gravity = Gravity.CENTER;

                            ImageView lrGrImage = new ImageView(AddTruckDocumentForMyTrip.this);
                            lrGrImage.setBackgroundColor(ContextCompat.getColor(AddTruckDocumentForMyTrip.this, R.color.theme_color));
                            lrGrImage.setPadding(2, 2, 2, 2);
                            lrGrImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            int desiredWidth = 128;
                            int desiredHeight = (int) (originalBitmap.getHeight() * ((double) desiredWidth / originalBitmap.getWidth()));
                            Bitmap thumbnail = Bitmap.createScaledBitmap(originalBitmap, desiredWidth, desiredHeight, true);
                            lrGrImage.setImageBitmap(thumbnail);
                            lrGrImage.setLayoutParams(lrGrLayoutParams);
                            lrGrContainer.addView(lrGrImage);
                            // The string goes into both the list, whose size enforces the limit of
                            // five, and the JsonArray that is uploaded, so the two always hold the
                            // same number of entries.
                            lrGrImages.add(lrGrImageData);

                            lrGrImageArray.add(lrGrImageData);
                            pickingLrGrImage = false;
                        } else if (pickingPodImage) {
                            // POD follows the LR_GR steps exactly, using the POD container, list
                            // and array.
                            podImageData = Base64.encodeToString(byteArray, 0);
                            podLayoutParams = new LinearLayout.LayoutParams(200, 200);
                            podLayoutParams.setMargins(5, 2, 5, 2);
                            podLayoutParams.gravity = Gravity.CENTER;

                            ImageView podImage = new ImageView(AddTruckDocumentForMyTrip.this);
                            podImage.setBackgroundColor(ContextCompat.getColor(AddTruckDocumentForMyTrip.this, R.color.theme_color));
                            podImage.setPadding(2, 2, 2, 2);
                            podImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            int desiredWidth = 128;
                            int desiredHeight = (int) (originalBitmap.getHeight() * ((double) desiredWidth / originalBitmap.getWidth()));
                            Bitmap thumbnail = Bitmap.createScaledBitmap(originalBitmap, desiredWidth, desiredHeight, true);
                            podImage.setImageBitmap(thumbnail);
                            podImage.setLayoutParams(podLayoutParams);
                            podContainer.addView(podImage);
                            podImages.add(podImageData);

                            podImageArray.add(podImageData);
                            pickingPodImage = false;
                        }
                    }

                    // On failure it only logs, so no slot is filled and the picking flag stays set
                    // for the next image that arrives.
                    @Override
                    public void onError(Throwable throwable) {
                        Log.i("TAG", "start");
                    }
                });
    }
    /**
     * Turns a camera or gallery result into imageFile and starts compression. A cancelled or
     * failed result clears every picking flag, so a later image cannot land in a slot left over
     * from an abandoned pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            // Nothing was picked, so no slot should wait for a later image.
            pickingDriverImage = false;
            pickingWeightSlip = false;
            pickingInvoice = false;
            pickingLrGrImage = false;
            pickingPodImage = false;
        }
        // These request codes must match the values used in openGallery and openCamera.
        int REQUEST_GALLERY = 2;
        int REQUEST_CAMERA = 1;
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and above the path is rebuilt from the same directory and name that
                // openCamera used, because the camera wrote there and returns no data Intent to
                // read.
                File imageDirectory = new File(getFilesDir(), "Freight India/path");

                if (!imageDirectory.exists()) {
                    imageDirectory.mkdirs();
                }

                imageFile = new File(imageDirectory, "image"+".jpg");

            } else {
                try {
                    // Below M the photo is resolved from cameraUri through FileUtil. On an
                    // IOException the method returns before compression starts.
                    imageFile = FileUtil.getFromUri(this, cameraUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            processSelectedImage();
        } else if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            Uri galleryUri = data.getData();
            try {
                // FileUtil turns the content Uri into a File for the compressor; if that fails,
                // nothing is processed.
                imageFile = FileUtil.getFromUri(this, galleryUri);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            processSelectedImage();
        }
    }

}
