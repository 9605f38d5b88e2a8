package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Exit action for any other driver lookup failure. It finishes this activity and the task's
 * activities below it.
 */
class DriverExitOnNetworkError implements DialogButtonListener {

    final DriverDetailsCallback callback;

    DriverExitOnNetworkError(DriverDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
