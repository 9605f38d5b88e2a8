package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Retry button: resends the vehicle update with the values stored on the callback, then closes the
 * dialog.
 */
class RetryUpdateSecond implements AlertDialogBuilder.DialogButtonListener {
    final VehicleUpdateCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder v) {
        callback.activity.updateVehicle(callback.eWayBillNumber,
                callback.vehicleNumber,
                callback.transportDocumentNumber,
                callback.transportDocumentDate,
                callback.modeOfTransport,
                callback.placeOfConsignor,
                callback.stateOfConsignor);
        // The dialog is dismissed only after the new request has been sent.
        dialog.dismiss();
    }

    RetryUpdateSecond(VehicleUpdateCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }
}
