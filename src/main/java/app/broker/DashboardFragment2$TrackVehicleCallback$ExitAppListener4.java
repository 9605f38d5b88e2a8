package app.broker;

import dialog.AlertDialogBuilder;

/**
 * finishAffinity finishes this activity and every activity below it in the task.
 */
class DashboardFragment2$TrackVehicleCallback$ExitAppListener4 implements AlertDialogBuilder.DialogButtonListener {
    private final DashboardFragment2$TrackVehicleCallback callback;

    DashboardFragment2$TrackVehicleCallback$ExitAppListener4(DashboardFragment2$TrackVehicleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
