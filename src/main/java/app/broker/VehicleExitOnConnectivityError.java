package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Exit action for the vehicle connectivity-error dialog. It finishes this activity and the task's
 * activities below it.
 */
class VehicleExitOnConnectivityError implements DialogButtonListener {

    final VehicleDetailsCallback callback;

    VehicleExitOnConnectivityError(VehicleDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
