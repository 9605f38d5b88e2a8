package app.broker;

import v2.k_2;

/**
 * Repeats the lookup with the saved registration and position, then calls f() on the dialog given
 * at construction.
 */
class VehicleRetryOnConnectionError implements k_2.c_2 {
    private final VehicleDetailsCallback callback;
    private final k_2 dialog;

    VehicleRetryOnConnectionError(VehicleDetailsCallback callback, k_2 dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void a(k_2 dialog) {
        callback.fragment.trackVehicleByRegistration(callback.registration, callback.position);
        this.dialog.f();
    }
}
