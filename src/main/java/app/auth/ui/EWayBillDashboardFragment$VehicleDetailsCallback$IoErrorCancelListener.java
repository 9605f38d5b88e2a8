/*
 * Cancel-button handler for the generic I/O failure alert: it calls finishAffinity on the host
 * activity, which ends it and the activities below it in its task.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class EWayBillDashboardFragment$VehicleDetailsCallback$IoErrorCancelListener implements AlertDialogBuilder.DialogButtonListener {
	final EWayBillDashboardFragment$VehicleDetailsCallback callback;

	EWayBillDashboardFragment$VehicleDetailsCallback$IoErrorCancelListener(
			EWayBillDashboardFragment$VehicleDetailsCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(AlertDialogBuilder clickedAlert) {
		// Nothing is retried on this path, and the request is abandoned.
		callback.fragment.hostActivity.finishAffinity();
	}
}
