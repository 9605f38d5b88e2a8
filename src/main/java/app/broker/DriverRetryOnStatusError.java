package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Retry action for a non-200 driver lookup. It resubmits the same licence number and birth date,
 * then dismisses its dialog.
 */
class DriverRetryOnStatusError implements DialogButtonListener {

    final DriverDetailsCallback callback;
    final AlertDialogBuilder builder;

    DriverRetryOnStatusError(DriverDetailsCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.submitDriverVerification(callback.licenseNumber, callback.dateOfBirth);
        builder.dismiss();
    }
}
