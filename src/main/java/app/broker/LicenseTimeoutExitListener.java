/*
 * A dialog button handler that calls finishAffinity on the activity of the callback's fragment,
 * closing it and those below it.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class LicenseTimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {
    final DriverLicenseCallback callback;

    LicenseTimeoutExitListener(DriverLicenseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alert) {
        callback.fragment.activity.finishAffinity();
    }
}
