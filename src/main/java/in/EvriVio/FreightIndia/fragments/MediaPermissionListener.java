/*
 * Receives the result of the API 33+ request for READ_MEDIA_IMAGES made by DownloadClickListener.
 * A full grant downloads the document at the listener's captured position, and a permanent denial
 * opens the settings dialog. A rationale request is answered by continuing straight away, with a
 * toast saying storage permission was not granted.
 */
package in.EvriVio.FreightIndia.fragments;

import android.widget.Toast;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.util.List;

class MediaPermissionListener implements MultiplePermissionsListener {
    final DownloadClickListener listener;

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        permissionToken.continuePermissionRequest();
        Toast.makeText(listener.adapter.fragment.activity, listener.adapter.fragment.getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        // The two checks are independent; a denial that is not permanent satisfies neither, so
        // nothing happens.
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            AppUtil.downloadFile(listener.adapter.fragment.activity, listener.adapter.documents.get(listener.position).documentUrl, "Truck Documents","LoadSo");
        }
        if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
            listener.showPermissionDialog();
        }
    }

    MediaPermissionListener(DownloadClickListener downloadClickListener) {
        this.listener = downloadClickListener;
    }
}
