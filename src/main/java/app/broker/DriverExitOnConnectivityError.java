package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Exit action for the driver connectivity-error dialog. It finishes this activity and the task's
 * activities below it.
 */
class DriverExitOnConnectivityError implements DialogButtonListener {

    final DriverDetailsCallback callback;

    DriverExitOnConnectivityError(DriverDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
