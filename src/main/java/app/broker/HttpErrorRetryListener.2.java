package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Retry button for non-200 responses; re-runs tracking for the same vehicle number, then closes
 * the dialog.
 */
class HttpErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final VehicleTrackCallback callback;
    final AlertDialogBuilder builder;

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.dashboard.trackVehicleNumber(callback.vehicleNumber);
        builder.closeDialog();
    }

    HttpErrorRetryListener(VehicleTrackCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }
}
