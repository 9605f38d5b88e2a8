/*
 * Dialog button that reissues fragment.trackVehicleStatus with the vehicleNumber held by its
 * TrackVehicleCallback, and only then dismisses the dialog it was built with; the click argument
 * is not used.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class CustomerDashboardFragment$TrackVehicleCallback$RetryDismissListener implements AlertDialogBuilder.DialogButtonListener {
    private final CustomerDashboardFragment$TrackVehicleCallback callback;
    /**
     * Stored dialog; onClick's parameter of the same name shadows it, so this.dialog picks the
     * stored one.
     */
    private final AlertDialogBuilder dialog;

    CustomerDashboardFragment$TrackVehicleCallback$RetryDismissListener(CustomerDashboardFragment$TrackVehicleCallback callback,
                                                                 AlertDialogBuilder alertDialog) {
        this.callback = callback;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.trackVehicleStatus(callback.vehicleNumber);
        this.dialog.dismiss();
    }
}
