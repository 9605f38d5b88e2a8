/*
 * Receives Dexter's result for the READ_MEDIA_IMAGES request that DownloadClickListener makes on
 * Android 13 and later. When granted, it downloads the file of the row that was tapped, using that
 * click listener's adapter and position. On permanent denial it reuses the click listener's
 * settings dialog.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.widget.Toast;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

import java.util.List;

class DownloadMediaPermissionListener implements MultiplePermissionsListener {

    /**
     * Source of the activity, the documents list and the row position; the same object that
     * started the request.
     */
    final DownloadClickListener downloadListener;

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // check if all permissions are granted
        if (report.areAllPermissionsGranted()) {
            // Downloads the same URL as a direct click, the clicked row's textValue157.
            AppUtil.downloadFile(downloadListener.adapter.getActivity(), downloadListener.adapter.documents.get(downloadListener.position).textValue157, "Truck Documents", "LoadSo");

        }

        // check for permanent denial of any permission
        if (report.isAnyPermissionPermanentlyDenied()) {
            // show alert dialog navigating to Settings
            downloadListener.showPermissionDeniedDialog();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // The request continues without any explanation dialog, so the system prompt appears at
        // once, and the toast is shown alongside it.
        token.continuePermissionRequest();
        Toast.makeText(downloadListener.adapter.getActivity(), downloadListener.adapter.getActivity().getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    DownloadMediaPermissionListener(DownloadClickListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
