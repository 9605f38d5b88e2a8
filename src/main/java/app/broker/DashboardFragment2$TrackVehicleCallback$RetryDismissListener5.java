package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Retry button: calls trackVehicleStatus again with the stored vehicle number, then dismisses the
 * dialog captured at construction, not the click argument.
 */
class DashboardFragment2$TrackVehicleCallback$RetryDismissListener5 implements AlertDialogBuilder.DialogButtonListener {
    private final DashboardFragment2$TrackVehicleCallback callback;
    private final AlertDialogBuilder dialog;

    DashboardFragment2$TrackVehicleCallback$RetryDismissListener5(DashboardFragment2$TrackVehicleCallback callback,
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
