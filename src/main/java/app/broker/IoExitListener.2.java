package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Cancel button of the IOException dialog: finishAffinity ends this activity and those below it.
 */
class IoExitListener implements AlertDialogBuilder.DialogButtonListener {
    final VehicleTrackCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.dashboard.activity.finishAffinity();
    }

    IoExitListener(VehicleTrackCallback callback) {
        this.callback = callback;
    }
}
