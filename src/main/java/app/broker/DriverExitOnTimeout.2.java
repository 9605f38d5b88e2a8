package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Exit action for a driver lookup timeout. It finishes this activity and the task's activities
 * below it.
 */
class DriverExitOnTimeout implements DialogButtonListener {

    final DriverDetailsCallback callback;

    DriverExitOnTimeout(DriverDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
