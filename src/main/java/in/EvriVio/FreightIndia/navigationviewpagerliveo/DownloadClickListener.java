/*
 * Handles a tap on a document row's download button by checking the read permission that applies
 * to the running Android version. If it is already granted, the row's file is downloaded straight
 * away; otherwise the permission is requested through Dexter. On Android 13 (TIRAMISU) and later
 * only READ_MEDIA_IMAGES is used; earlier versions check READ_EXTERNAL_STORAGE and request it
 * together with WRITE_EXTERNAL_STORAGE. The result goes to DownloadMediaPermissionListener or
 * StoragePermissionListener. Those listeners read this object's adapter and position to run the
 * same download, and call showPermissionDeniedDialog on permanent denial.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.widget.Toast;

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

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

class DownloadClickListener implements View.OnClickListener{
    /**
     * The adapter supplies the owning activity and the documents list. Position is the row index
     * captured when the row was bound, and it selects the document whose textValue157 holds the
     * download URL.
     */
    final ViewTruckDocumentsForSpactialCustomer.DocumentsAdapter adapter;
    final int position;

    @Override
    public void onClick(View view) {

        int permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = ContextCompat.checkSelfPermission(adapter.getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permission = ContextCompat.checkSelfPermission(adapter.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Only the read permission decides this branch. The download call below uses the same
        // arguments that both permission listeners pass to AppUtil.downloadFile once a request is
        // granted.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions();
        } else {
            AppUtil.downloadFile(adapter.getActivity(),adapter.documents.get(position).textValue157,"Truck Documents","LoadSo" );
        }

    }

    /**
     * Both Dexter error callbacks ignore the DexterError, open the go-to-settings dialog and show
     * the same "storage permission not granted" toast.
     */
    private void onMediaPermissionError(DexterError error) {
        showPermissionDeniedDialog();
        Toast.makeText(adapter.getActivity(), adapter.getActivity().getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    private void onStoragePermissionError(DexterError error) {
        showPermissionDeniedDialog();
        Toast.makeText(adapter.getActivity(), adapter.getActivity().getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();

    }

    /**
     * Positive button of the denied dialog: it closes the dialog first, then leaves for the system
     * settings screen.
     */
    private void onGoToSettingsClick(DialogInterface dialog, int which) {

        dialog.cancel();
        openAppSettings();
    }



    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    DownloadClickListener(ViewTruckDocumentsForSpactialCustomer.DocumentsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    // navigating user to app settings
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI carrying this app's package name makes the settings intent open this
        // app's own details page.
        Uri uri = Uri.fromParts("package", adapter.getActivity().getPackageName(), null);
        intent.setData(uri);
        adapter.getActivity().startActivity(intent);
    }

    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // onSameThread makes Dexter deliver the listener callbacks on the calling thread,
            // which here is the UI thread that handled the click.
            Dexter.withActivity(adapter.getActivity())
                    .withPermissions(Manifest.permission.READ_MEDIA_IMAGES)
                    .withListener(new DownloadMediaPermissionListener(this))
                    .withErrorListener(this::onMediaPermissionError)
                    .onSameThread()
                    .check();
        } else {
            // Before Android 13 both read and write storage are requested, so the listener
            // downloads only when both are granted.
            Dexter.withActivity(adapter.getActivity())
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new StoragePermissionListener(this))
                    .withErrorListener(this::onStoragePermissionError)
                    .onSameThread()
                    .check();
        }
    }

    // showing settings dialog
    void showPermissionDeniedDialog() {
        // Package-private so both permission listeners can show it after a permanent denial. "Go
        // to settings" opens the app's settings page, and "Cancel" only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.getActivity());
        builder.setTitle(adapter.getActivity().getString(R.string.need_permissions));
        builder.setMessage(adapter.getActivity().getString(R.string.this_app_needs_permission_to_use_this_feature));
        builder.setPositiveButton(adapter.getActivity().getString(R.string.go_to_settings), this::onGoToSettingsClick);
        builder.setNegativeButton(adapter.getActivity().getString(R.string.cancel), DownloadClickListener::onCancelClick);
        builder.show();

    }
}
