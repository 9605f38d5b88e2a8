package in.EvriVio.FreightIndia;

import v2.k_2;

/**
 * Exit handler for IOException failures. It closes this activity and those below it in the task.
 */
class ExitAfterIoError implements k_2.c_2 {

    final TruckDetailsResponseCallback callback;

    ExitAfterIoError(TruckDetailsResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(k_2 builder) {
        callback.listener.activity.finishAffinity();
    }

}
