package in.EvriVio.FreightIndia;

import v2.k_2;

/**
 * Retry handler for non-200 responses. It sends the same load post request again.
 */
class RetryAfterHttpError implements k_2.c_2 {

    final TruckDetailsResponseCallback callback;
    final k_2 alertDialog;

    RetryAfterHttpError(TruckDetailsResponseCallback callback, k_2 alertDialog) {
        this.callback = callback;
        this.alertDialog = alertDialog;
    }

    @Override
    public void a(k_2 builder) {
        callback.listener.requestTruckDetails();
        // Calls f() on the dialog it was built with, after the new request is started.
        alertDialog.f();
    }

}
