/*
 * Positive button of the generic network-error dialog in DriverLicenseCallback.onFailure; it calls
 * finishAffinity, closing the fragment's activity and the same-affinity activities beneath it.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class CustomerDashboardFragment$DriverLicenseCallback$ExitAppListener implements AlertDialogBuilder.DialogButtonListener {
    private final DriverLicenseCallback callback;

    CustomerDashboardFragment$DriverLicenseCallback$ExitAppListener(DriverLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
