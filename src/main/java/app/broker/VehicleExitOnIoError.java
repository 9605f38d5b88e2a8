/*
 * Cancel listener for the vehicle lookup's IOException dialog; finishAffinity() closes the
 * fragment's activity and those below it sharing its affinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class VehicleExitOnIoError implements AlertDialogBuilder.DialogButtonListener {
    private final VehicleDetailsCallback callback;

    VehicleExitOnIoError(VehicleDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
