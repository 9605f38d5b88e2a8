package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Cancel button of the timeout dialog: finishAffinity ends this activity and those below it.
 */
class TimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {
    final VehicleTrackCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.dashboard.activity.finishAffinity();
    }

    TimeoutExitListener(VehicleTrackCallback callback) {
        this.callback = callback;
    }
}
