/*
 * Downloads the document at one adapter position when its download button is tapped, first making
 * sure the app holds the storage permission that the running Android version uses. onClick checks
 * READ_MEDIA_IMAGES on API 33 and above, or READ_EXTERNAL_STORAGE below it. If the permission is
 * granted, it calls AppUtil.downloadFile at once. Otherwise requestPermissions asks through Dexter
 * and hands the result to MediaPermissionListener or StoragePermissionListener, which download
 * only on a full grant. A permanent denial or a Dexter error leads to showPermissionDialog, whose
 * positive button opens the system settings page for this app. The adapter reference is the only
 * way any step reaches the hosting fragment's activity and the document list.
 */
package in.EvriVio.FreightIndia.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.DexterError;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

class DownloadClickListener implements View.OnClickListener {
    final ManageTruckDocuments.DocumentAdapter adapter;
    /**
     * Adapter index captured when the row was bound; it is read again from adapter.documents only
     * at click time, so it must still be a valid index in that list then.
     */
    final int position;

    /**
     * Error path for the API 33+ request: shows the settings dialog and then a toast, the same as
     * onStorageError.
     */
    private void onMediaError(DexterError dexterError) {
        showPermissionDialog();
        Toast.makeText(adapter.fragment.activity, adapter.fragment.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    private static void onDialogCancel(DialogInterface dialog, int i2) {
        dialog.cancel();
    }

    private void onStorageError(DexterError dexterError) {
        showPermissionDialog();
        Toast.makeText(adapter.fragment.activity, adapter.fragment.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    private void openSettingsClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        openAppSettings();
    }

    private void openAppSettings() {
        // Opens the system's app details screen; the package-scheme URI carrying this app's
        // package name selects whose page is shown.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", adapter.fragment.activity.getPackageName(), null));
        adapter.fragment.startActivity(intent);
    }

    private void requestPermissions() {
        // API 33 and above ask for READ_MEDIA_IMAGES alone; older versions ask for both read and
        // write external storage. onSameThread makes Dexter deliver its callbacks on the thread
        // that started the check.
        if (Build.VERSION.SDK_INT >= 33) {
            Dexter.withActivity(adapter.fragment.activity).withPermissions(Manifest.permission.READ_MEDIA_IMAGES).withListener(new MediaPermissionListener(this)).withErrorListener(this::onMediaError).onSameThread().check();
        } else {
            Dexter.withActivity(adapter.fragment.activity).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new StoragePermissionListener(this)).withErrorListener(this::onStorageError).onSameThread().check();
        }
    }

    /**
     * Package-private rather than private so both permission listeners can open it on a permanent
     * denial; the Cancel button only closes the dialog.
     */
    final void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.fragment.activity);
        builder.setTitle(adapter.fragment.getString(R.string.need_permissions));
        builder.setMessage(adapter.fragment.getString(R.string.this_app_needs_permission_to_use_this_feature));
        builder.setPositiveButton(adapter.fragment.getString(R.string.go_to_settings), this::openSettingsClicked);
        builder.setNegativeButton(adapter.fragment.getString(R.string.cancel), DownloadClickListener::onDialogCancel);
        builder.show();
    }

    @Override
    public void onClick(View view) {
        // Below API 33 only READ_EXTERNAL_STORAGE decides whether to ask; requestPermissions then
        // asks for write as well.
        int permissionState = (Build.VERSION.SDK_INT >= 33) ? ContextCompat.checkSelfPermission(adapter.fragment.activity, Manifest.permission.READ_MEDIA_IMAGES) : ContextCompat.checkSelfPermission(adapter.fragment.activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionState != PackageManager.PERMISSION_GRANTED) requestPermissions();
        else AppUtil.downloadFile(adapter.fragment.activity, adapter.documents.get(position).documentUrl, "Truck Documents","LoadSo");
    }

    DownloadClickListener(ManageTruckDocuments.DocumentAdapter documentAdapter, int position) {
        this.adapter = documentAdapter;
        this.position = position;
    }
}
