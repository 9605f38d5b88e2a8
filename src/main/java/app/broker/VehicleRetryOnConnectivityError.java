package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

/**
 * Retry action for the vehicle connectivity-error dialog. It repeats the request with the same
 * number and type, then dismisses it.
 */
class VehicleRetryOnConnectivityError implements DialogButtonListener {

    final VehicleDetailsCallback callback;
    final AlertDialogBuilder builder;

    VehicleRetryOnConnectivityError(VehicleDetailsCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.trackVehicleByTypeNumber(callback.vehicleNo, callback.vehicleType);
        builder.dismiss();
    }
}
