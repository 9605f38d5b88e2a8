package app.broker;

import dialog.AlertDialogBuilder;

// Repeats the vehicle lookup and closes the error dialog
class VehicleDetailsCallback$RetryAction implements AlertDialogBuilder.DialogButtonListener {
    private final VehicleDetailsCallback callback;
    private final AlertDialogBuilder dialog;

    VehicleDetailsCallback$RetryAction(VehicleDetailsCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        // Resends the lookup with the number and type kept in the callback, before dismissing this
        // dialog.
        callback.fragment.trackVehicleByTypeNumber(callback.number, callback.type);
        dialog.dismiss();
    }
}
