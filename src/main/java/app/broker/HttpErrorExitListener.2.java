package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Cancel button of the HTTP error dialog: finishAffinity ends this activity and those below it.
 */
class HttpErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
    final VehicleTrackCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.dashboard.activity.finishAffinity();
    }

    HttpErrorExitListener(VehicleTrackCallback callback) {
        this.callback = callback;
    }
}
