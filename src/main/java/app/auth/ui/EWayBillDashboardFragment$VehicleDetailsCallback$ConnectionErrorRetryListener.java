package app.auth.ui;

import v2.k_2;

// Repeats the vehicle details request and closes the alert
class EWayBillDashboardFragment$VehicleDetailsCallback$ConnectionErrorRetryListener implements k_2.c_2 {
	final EWayBillDashboardFragment$VehicleDetailsCallback callback;
	final k_2 alert;

	@Override
	public void a(k_2 clickedAlert) {
		// Repeats the request with the first call's vehicle number and position, then calls f on
		// the alert stored at construction, not on clickedAlert.
		EWayBillDashboardFragment$VehicleDetailsCallback owner = callback;
		owner.fragment.fetchVehicleDetails(owner.vehicleNo, owner.position);
		alert.f();
	}

	EWayBillDashboardFragment$VehicleDetailsCallback$ConnectionErrorRetryListener(
			EWayBillDashboardFragment$VehicleDetailsCallback callback, k_2 alert) {
		this.callback = callback;
		this.alert = alert;
	}
}
