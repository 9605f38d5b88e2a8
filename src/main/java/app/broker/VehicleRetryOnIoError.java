package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Repeats the lookup with the saved registration and position, then calls dismissWithAnimation() on the constructor's
 * dialog.
 */
class VehicleRetryOnIoError implements AlertDialogBuilder.DialogButtonListener {
    private final VehicleDetailsCallback callback;
    private final AlertDialogBuilder dialog;

    VehicleRetryOnIoError(VehicleDetailsCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.trackVehicleByRegistration(callback.registration, callback.position);
        this.dialog.dismissWithAnimation();
    }
}
