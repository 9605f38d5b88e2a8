/*
 * Repeats the driver-licence lookup using the callback's stored licence number and state code,
 * then dismisses the alert passed to its constructor, not the onClick argument.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class LicenseNetworkErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final DriverLicenseCallback callback;
    final AlertDialogBuilder alert;

    LicenseNetworkErrorRetryListener(DriverLicenseCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        callback.fragment.trackDriverLicense(callback.licenseNumber, callback.stateCode);
        alert.dismiss();
    }
}
