package app.auth.ui;

import v2.k_2;

class EWayBillDashboardFragment$VehicleDetailsCallback$IoErrorCancelListener implements k_2.c_2 {
	final EWayBillDashboardFragment$VehicleDetailsCallback callback;

	EWayBillDashboardFragment$VehicleDetailsCallback$IoErrorCancelListener(
			EWayBillDashboardFragment$VehicleDetailsCallback callback) {
		this.callback = callback;
	}

	@Override
	public void a(k_2 clickedAlert) {
		// Ends this activity and every one below it with the same affinity, leaving the app.
		callback.fragment.activity.finishAffinity();
	}
}
