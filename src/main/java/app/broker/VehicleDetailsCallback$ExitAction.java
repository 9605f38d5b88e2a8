package app.broker;

import dialog.AlertDialogBuilder;

// Closes the whole app when the error dialog is cancelled
class VehicleDetailsCallback$ExitAction implements AlertDialogBuilder.DialogButtonListener {
    private final VehicleDetailsCallback callback;

    VehicleDetailsCallback$ExitAction(VehicleDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        // finishAffinity ends every activity of this task, not only the one behind the dialog.
        callback.fragment.activity.finishAffinity();
    }
}
