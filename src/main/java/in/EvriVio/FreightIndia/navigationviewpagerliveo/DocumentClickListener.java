/*
 * Handles a tap on a document's download button. It checks the read permission that fits the
 * running Android version and downloads the document at the stored position at once when that
 * permission is held; otherwise it asks for permission through Dexter. The two permission
 * listeners call back into this object: they read its adapter and position, and reuse
 * showPermissionDeniedDialog when a permission is permanently denied. All denial paths therefore
 * share one dialog that leads to the app settings screen.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.DexterError;

import android.widget.Toast;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

class DocumentClickListener implements
        View.OnClickListener {
    /**
     * Adapter whose host activity supplies the context for dialogs, toasts and the download, and
     * whose documents list is indexed by position.
     */
    final ShowTruckDocumentActivity.TruckDocumentAdapter adapter;
    /**
     * Adapter position captured when the row was bound. It indexes the documents list at click
     * time, so the list must still hold that entry when the button is tapped.
     */
    final int position;
    DocumentClickListener(ShowTruckDocumentActivity.TruckDocumentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Dexter calls this when the Android 13+ request itself fails. It shows the settings dialog
     * together with a short storage-permission toast.
     */
    private void onMediaError(DexterError error) {
        showPermissionDeniedDialog();
        Toast.makeText(adapter.getActivity(), adapter.getActivity().getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same handling as onMediaError, for the request made on Android 12L and below.
     */
    private void onLegacyError(DexterError error) {
        showPermissionDeniedDialog();
        Toast.makeText(adapter.getActivity(), adapter.getActivity().getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a dialog that lets the user open the app settings to grant the storage permission.
     */
    final void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getActivity());
        builder.setTitle(adapter.getActivity().getString(R.string.need_permissions));
        builder.setMessage(adapter.getActivity().getString(R.string.this_app_needs_permission_to_use_this_feature));
        // The positive button closes the dialog and then opens this app's details page in system
        // settings, where the permission can be granted by hand.
        builder.setPositiveButton(adapter.getActivity().getString(R.string.go_to_settings), this::onGoToSettings);
        builder.setNegativeButton(adapter.getActivity().getString(R.string.cancel), DocumentClickListener::onCancel);
        builder.show();
    }

    private static void onCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private void onGoToSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    /**
     * Opens the application settings screen.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI naming this app makes the settings screen open on this app's own page.
        Uri uri = Uri.fromParts("package", adapter.getActivity().getPackageName(), null);
        intent.setData(uri);
        adapter.getActivity().startActivity(intent);
    }

    private void requestPermissions() {
        // Use API 33+ permissions if running on Android 13 or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+ only READ_MEDIA_IMAGES is requested. onSameThread makes Dexter
            // deliver the listener callbacks on the calling thread.
            Dexter.withActivity(adapter.getActivity())
                    .withPermissions(Manifest.permission.READ_MEDIA_IMAGES)
                    .withListener(new MediaPermissionListener(this))
                    .withErrorListener(this::onMediaError)
                    .onSameThread()
                    .check();
        } else {
            // Fallback for API 32 and below
            Dexter.withActivity(adapter.getActivity())
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .withListener(new LegacyPermissionListener(this))
                    .withErrorListener(this::onLegacyError)
                    .onSameThread()
                    .check();
        }
    }

    @Override
    public void onClick(View v) {
        int permissionCheck;
        // Check permission status based on API version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The checked permission matches the first one requestPermissions asks for on the same
            // API level. Below Android 13 only READ_EXTERNAL_STORAGE decides whether a request is
            // made.
            permissionCheck = ContextCompat.checkSelfPermission(adapter.getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permissionCheck = ContextCompat.checkSelfPermission(adapter.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions();
        } else {
            // The permission is already held, so the file is downloaded directly without Dexter.
            // This is the same call the listeners make on a grant.
            AppUtil.downloadFile(adapter.getActivity(), adapter.documents.get(position).documentUrl, "Truck Documents", "LoadSo");
        }
    }
}
