package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Exit action for a non-200 driver lookup. It finishes this activity and the task's activities
 * below it.
 */
class DriverExitOnStatusError implements DialogButtonListener {

    final DriverDetailsCallback callback;

    DriverExitOnStatusError(DriverDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
