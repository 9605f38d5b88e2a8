package in.EvriVio.FreightIndia;

import dialog.AlertDialogBuilder;

/**
 * Exit handler for the NoConnectionError failure branch. It closes this activity and those below it in the task.
 */
class ExitAfterNoConnection implements AlertDialogBuilder.DialogButtonListener {

    final TruckDetailsResponseCallback callback;

    ExitAfterNoConnection(TruckDetailsResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.listener.activity.finishAffinity();
    }

}
