/*
 * A dialog button handler that closes the callback fragment's activity and every activity below it
 * in the same task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class LicenseServerErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
    final DriverLicenseCallback callback;

    LicenseServerErrorExitListener(DriverLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alert) {
        callback.fragment.activity.finishAffinity();
    }
}
