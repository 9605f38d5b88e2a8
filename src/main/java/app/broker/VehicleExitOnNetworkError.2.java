package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Exit action for any other vehicle lookup failure. It finishes this activity and the task's
 * activities below it.
 */
class VehicleExitOnNetworkError implements DialogButtonListener {

    final VehicleDetailsCallback callback;

    VehicleExitOnNetworkError(VehicleDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
