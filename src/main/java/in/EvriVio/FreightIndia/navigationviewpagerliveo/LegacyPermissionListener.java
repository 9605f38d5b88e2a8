/*
 * Receives the result of the Dexter request for READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE
 * made by DocumentClickListener on Android 12L and below. When every permission is granted, it
 * downloads the clicked document using the click listener's adapter and position. When any
 * permission is permanently denied, it shows the click listener's settings dialog.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import android.widget.Toast;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

import java.util.List;

class LegacyPermissionListener implements
        MultiplePermissionsListener{
    private final DocumentClickListener clickListener;
    LegacyPermissionListener(DocumentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // The two checks run independently. A partial grant without a permanent denial does
        // nothing.
        if (report.areAllPermissionsGranted()) {
            AppUtil.downloadFile(clickListener.adapter.getActivity(), clickListener.adapter.documents.get(clickListener.position).documentUrl, "Truck Documents", "LoadSo");
        }

        if (report.isAnyPermissionPermanentlyDenied()) {
            clickListener.showPermissionDeniedDialog();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // The request is continued, so the system prompt still appears; the toast only informs the
        // user.
        token.continuePermissionRequest();
        Toast.makeText(clickListener.adapter.getActivity(), clickListener.adapter.getActivity().getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }
}
