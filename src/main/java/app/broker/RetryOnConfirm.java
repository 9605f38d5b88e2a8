/*
 * Dialog button handler tied to a VehicleDetailsCallback. It repeats trackVehicleByRegistration
 * with that callback's registration and position, then dismisses the dialog given at construction.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryOnConfirm implements AlertDialogBuilder.DialogButtonListener {
    final VehicleDetailsCallback callback;
    final AlertDialogBuilder dialog;

    RetryOnConfirm(VehicleDetailsCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.trackVehicleByRegistration(callback.registration, callback.position);
        dialog.dismiss();
    }
}
