/*
 * Retry button for the non-200 reply alert. It reruns trackVehicleNumber with the callback's
 * stored extra, then dismisses the alert it was constructed with.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ErrorResponseRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final TrackingCallback callback;
    final AlertDialogBuilder alert;

    ErrorResponseRetryListener(TrackingCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.fragment.trackVehicleNumber(callback.extra);
        alert.dismiss();
    }
}
