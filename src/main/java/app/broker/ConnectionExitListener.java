package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Cancel button of the j_2 failure dialog: finishAffinity ends this activity and those below it.
 */
class ConnectionExitListener implements AlertDialogBuilder.DialogButtonListener {
    final VehicleTrackCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.dashboard.activity.finishAffinity();
    }

    ConnectionExitListener(VehicleTrackCallback callback) {
        this.callback = callback;
    }
}
