package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Positive-button handler for a VehicleDetailsCallback dialog. finishAffinity closes this activity
 * and the ones below it that share its affinity.
 */
class DashboardFragment$VehicleDetailsCallback$ExitOnConfirm implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$VehicleDetailsCallback callback;

    DashboardFragment$VehicleDetailsCallback$ExitOnConfirm(DashboardFragment$VehicleDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.activity.finishAffinity();
    }
}
