package app.broker;

import dialog.AlertDialogBuilder;

/**
 * finishAffinity finishes this activity and every activity below it in the task.
 */
class CustomerDashboardFragment$TrackVehicleCallback$ExitAppListener2 implements AlertDialogBuilder.DialogButtonListener {
    private final CustomerDashboardFragment$TrackVehicleCallback callback;

    CustomerDashboardFragment$TrackVehicleCallback$ExitAppListener2(CustomerDashboardFragment$TrackVehicleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
