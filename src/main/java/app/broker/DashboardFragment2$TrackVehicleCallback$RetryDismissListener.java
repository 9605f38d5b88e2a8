package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Retry button: calls trackVehicleStatus again with the stored vehicle number, then dismisses the
 * dialog captured at construction.
 */
class DashboardFragment2$TrackVehicleCallback$RetryDismissListener implements AlertDialogBuilder.DialogButtonListener {
    private final DashboardFragment2$TrackVehicleCallback callback;
    private final AlertDialogBuilder dialog;

    DashboardFragment2$TrackVehicleCallback$RetryDismissListener(DashboardFragment2$TrackVehicleCallback callback,
                                                                 AlertDialogBuilder alertDialog) {
        this.callback = callback;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.trackVehicleStatus(callback.vehicleNumber);
        this.dialog.dismiss();
    }
}
