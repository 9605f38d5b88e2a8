package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Retry action for the driver connectivity-error dialog. It resubmits the same licence number and
 * birth date, then dismisses it.
 */
class DriverRetryOnConnectivityError implements DialogButtonListener {

    final DriverDetailsCallback callback;
    final AlertDialogBuilder builder;

    DriverRetryOnConnectivityError(DriverDetailsCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.submitDriverVerification(callback.licenseNumber, callback.dateOfBirth);
        builder.dismiss();
    }
}
