package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Cancel button of the generic network error dialog: finishAffinity ends this activity and those
 * below it.
 */
class NetworkErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
    final VehicleTrackCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.dashboard.activity.finishAffinity();
    }

    NetworkErrorExitListener(VehicleTrackCallback callback) {
        this.callback = callback;
    }
}
