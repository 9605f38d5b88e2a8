package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Retry button for IOException failures; re-runs tracking for the same vehicle number, then closes
 * the dialog.
 */
class IoRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final VehicleTrackCallback callback;
    final AlertDialogBuilder builder;

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.dashboard.trackVehicleNumber(callback.vehicleNumber);
        builder.closeDialog();
    }

    IoRetryListener(VehicleTrackCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }
}
