package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Exit action for a vehicle lookup IOException. It finishes this activity and the task's
 * activities below it.
 */
class VehicleExitOnIoError implements DialogButtonListener {

    final VehicleDetailsCallback callback;

    VehicleExitOnIoError(VehicleDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
