/*
 * Dialog button handler tied to a VehicleDetailsCallback; onClick closes the stack through
 * finishAffinity on that callback's fragment activity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnConfirm implements AlertDialogBuilder.DialogButtonListener {
    final VehicleDetailsCallback callback;

    ExitOnConfirm(VehicleDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.activity.finishAffinity();
    }
}
