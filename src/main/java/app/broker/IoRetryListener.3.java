package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Retry button for other I/O failures. It repeats tracking with the same extra, then closes the
 * alert.
 */
class IoRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final TrackingCallback callback;
    final AlertDialogBuilder alert;

    IoRetryListener(TrackingCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.fragment.trackVehicleNumber(callback.extra);
        alert.dismiss();
    }
}
