package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Negative-button handler for a VehicleDetailsCallback dialog. It requests tracking again with the
 * same registration and vehicle type, then closes the dialog.
 */
class DashboardFragment$VehicleDetailsCallback$RetryOnConfirm implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$VehicleDetailsCallback callback;
    final AlertDialogBuilder dialog;

    DashboardFragment$VehicleDetailsCallback$RetryOnConfirm(DashboardFragment$VehicleDetailsCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.trackVehicleByRegistration(callback.registration, callback.vehicleType);
        dialog.dismiss();
    }
}
