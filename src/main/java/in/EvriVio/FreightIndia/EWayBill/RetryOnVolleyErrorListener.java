package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Confirm action on the NoConnectionError failure dialog for a vehicle update. Repeats the update with the
 * arguments of the failed call.
 */
class RetryOnVolleyErrorListener implements AlertDialogBuilder.DialogButtonListener {

    final VehicleUpdateCallback callback;
    final AlertDialogBuilder dialog;

    RetryOnVolleyErrorListener(VehicleUpdateCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.updateVehicle(callback.ewayBillNo, callback.vehicleNo,
                callback.vehicleType, callback.reasonCode, callback.remarks,
                callback.transporterId, callback.transMode);
        // Closes the dialog captured at construction. The onClick argument is not used.
        this.dialog.dismissDialog();
    }
}
