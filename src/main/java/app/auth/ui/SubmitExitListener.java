/*
 * Cancel-button handler tied to an EWayBillDashboardFragment$VehicleDetailsCallback: a click calls
 * finishAffinity on that callback's fragment's host activity, which closes it and the activities
 * below it.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class SubmitExitListener implements AlertDialogBuilder.DialogButtonListener {
    final EWayBillDashboardFragment$VehicleDetailsCallback callback;

    SubmitExitListener(EWayBillDashboardFragment$VehicleDetailsCallback vehicleDetailsCallback) {
        this.callback = vehicleDetailsCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.hostActivity.finishAffinity();
    }
}
