/*
 * Receives the result of the Android 13+ READ_MEDIA_IMAGES request made by DocumentClickListener.
 * On a grant it downloads the document at the click listener's position. On a permanent denial it
 * shows that listener's settings dialog.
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

class MediaPermissionListener implements
        MultiplePermissionsListener {

    private final DocumentClickListener clickListener;

    MediaPermissionListener(DocumentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport response) {
        // Both checks run independently. A denial that is not permanent does nothing here.
        if (response.areAllPermissionsGranted()) {
            AppUtil.downloadFile(clickListener.adapter.getActivity(), clickListener.adapter.documents.get(clickListener.position).documentUrl, "Truck Documents", "LoadSo");
        }

        if (response.isAnyPermissionPermanentlyDenied()) {
            clickListener.showPermissionDeniedDialog();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Continuing the token lets the system prompt appear; the toast is shown alongside it.
        token.continuePermissionRequest();
        Toast.makeText(clickListener.adapter.getActivity(), clickListener.adapter.getActivity().getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }
}
