/*
 * Confirm-button handler tied to an EWayBillDashboardFragment$VehicleDetailsCallback: it calls
 * fetchVehicleDetails again on that callback's fragment with the callback's vehicleNo and
 * position, then dismisses the AlertDialogBuilder it holds.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class SubmitRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final AlertDialogBuilder builder;
    final EWayBillDashboardFragment$VehicleDetailsCallback callback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.fetchVehicleDetails(callback.vehicleNo, callback.position);
        builder.dismissAlert();
    }

    SubmitRetryListener(EWayBillDashboardFragment$VehicleDetailsCallback vehicleDetailsCallback, AlertDialogBuilder builder) {
        this.callback = vehicleDetailsCallback;
        this.builder = builder;
    }
}
