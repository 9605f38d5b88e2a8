package in.EvriVio.FreightIndia;

import v2.k_2;

/**
 * Exit handler for non-200 responses. It closes this activity and those below it in the task.
 */
class ExitAfterHttpError implements k_2.c_2 {

    final TruckDetailsResponseCallback callback;

    ExitAfterHttpError(TruckDetailsResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(k_2 builder) {
        callback.listener.activity.finishAffinity();
    }

}
