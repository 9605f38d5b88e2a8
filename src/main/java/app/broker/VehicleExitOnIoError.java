package app.broker;

import v2.k_2;

/**
 * Closes this activity and all those below it in its task.
 */
class VehicleExitOnIoError implements k_2.c_2 {
    private final VehicleDetailsCallback callback;

    VehicleExitOnIoError(VehicleDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(k_2 dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
