/*
 * Confirm-button handler for the I/O failure alert of the vehicle details request. It holds both
 * the originating callback and the alert to close.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

// Repeats the vehicle details request and closes the alert
class EWayBillDashboardFragment$VehicleDetailsCallback$IoErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
	final EWayBillDashboardFragment$VehicleDetailsCallback callback;
	final AlertDialogBuilder alert;

	@Override
	public void onClick(AlertDialogBuilder clickedAlert) {
		EWayBillDashboardFragment$VehicleDetailsCallback owner = callback;
		// The retry reads vehicleNo and position back from the callback, so it asks for exactly
		// the vehicle that failed before dismissing the alert.
		owner.fragment.fetchVehicleDetails(owner.vehicleNo, owner.position);
		alert.dismissWithAnimation();
	}

	EWayBillDashboardFragment$VehicleDetailsCallback$IoErrorRetryListener(
			EWayBillDashboardFragment$VehicleDetailsCallback callback, AlertDialogBuilder alert) {
		this.callback = callback;
		this.alert = alert;
	}
}
