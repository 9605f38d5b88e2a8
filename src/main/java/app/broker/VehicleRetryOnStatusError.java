package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Retry action for a non-200 vehicle lookup. It repeats the request with the same number and type,
 * then dismisses its dialog.
 */
class VehicleRetryOnStatusError implements DialogButtonListener {

    final VehicleDetailsCallback callback;
    final AlertDialogBuilder builder;

    VehicleRetryOnStatusError(VehicleDetailsCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.trackVehicleByTypeNumber(callback.vehicleNo, callback.vehicleType);
        builder.dismiss();
    }
}
