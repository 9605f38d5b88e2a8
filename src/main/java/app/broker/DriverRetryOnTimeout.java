package app.broker;

import v2.k_2;

/**
 * Resubmits the saved licence number and birth date, then calls f() on the constructor's dialog.
 */
class DriverRetryOnTimeout implements k_2.c_2 {
    private final DriverDetailsCallback callback;
    private final k_2 dialog;

    DriverRetryOnTimeout(DriverDetailsCallback callback, k_2 dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void a(k_2 dialog) {
        callback.fragment.submitDrivingLicense(callback.licenseNo, callback.birthDate);
        this.dialog.f();
    }
}
