/*
 * Retry button listener. When clicked, it resends the vehicle update by passing the seven values
 * stored on the VehicleUpdateCallback, in the same order, to the activity's updateVehicle. It then
 * dismisses the dialog given to the constructor, not the clicked argument v.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class RetryUpdateFirst implements AlertDialogBuilder.DialogButtonListener {
    final VehicleUpdateCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder v) {
        callback.activity.updateVehicle(callback.ewayBillNo,
                callback.vehicleNo,
                callback.vehicleType,
                callback.reasonCode,
                callback.remarks,
                callback.transporterId,
                callback.transMode);
        dialog.dismiss();
    }

    RetryUpdateFirst(VehicleUpdateCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }
}
