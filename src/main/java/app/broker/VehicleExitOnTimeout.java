/*
 * Cancel listener for the vehicle lookup's timeout dialog; finishAffinity() closes the fragment's
 * activity and those below it sharing its affinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class VehicleExitOnTimeout implements AlertDialogBuilder.DialogButtonListener {
    private final VehicleDetailsCallback callback;

    VehicleExitOnTimeout(VehicleDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
