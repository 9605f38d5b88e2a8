/*
 * A dialog button handler that closes the activity reached through the driver-licence callback's
 * fragment, along with the activities below it in its task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class LicenseConnectionErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
    final DriverLicenseCallback callback;

    LicenseConnectionErrorExitListener(DriverLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alert) {
        callback.fragment.activity.finishAffinity();
    }
}
