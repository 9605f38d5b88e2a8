package in.EvriVio.FreightIndia;

import v2.k_2;

/**
 * Exit handler for the j_2 failure branch. It closes this activity and those below it in the task.
 */
class ExitAfterNoConnection implements k_2.c_2 {

    final TruckDetailsResponseCallback callback;

    ExitAfterNoConnection(TruckDetailsResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(k_2 builder) {
        callback.listener.activity.finishAffinity();
    }

}
