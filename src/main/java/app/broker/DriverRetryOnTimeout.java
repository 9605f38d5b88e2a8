package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Resubmits the saved licence number and birth date, then calls dismissWithAnimation() on the constructor's dialog.
 */
class DriverRetryOnTimeout implements AlertDialogBuilder.DialogButtonListener {
    private final DriverDetailsCallback callback;
    private final AlertDialogBuilder dialog;

    DriverRetryOnTimeout(DriverDetailsCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.submitDrivingLicense(callback.licenseNo, callback.birthDate);
        this.dialog.dismissWithAnimation();
    }
}
