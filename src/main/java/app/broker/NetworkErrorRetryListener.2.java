package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Retry button of the generic network error dialog; re-runs tracking for the stored vehicle
 * number.
 */
class NetworkErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final VehicleTrackCallback callback;
    final AlertDialogBuilder builder;

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.dashboard.trackVehicleNumber(callback.vehicleNumber);
        builder.closeDialog();
    }

    NetworkErrorRetryListener(VehicleTrackCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }
}
