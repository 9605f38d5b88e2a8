package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Exit action for a driver lookup IOException. It finishes this activity and the task's activities
 * below it.
 */
class DriverExitOnIoError implements DialogButtonListener {

    final DriverDetailsCallback callback;

    DriverExitOnIoError(DriverDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
