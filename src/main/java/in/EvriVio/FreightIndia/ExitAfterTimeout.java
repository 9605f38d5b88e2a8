/*
 * Cancel-button handler for the Connection Timeout dialog. It ends the truck details activity, and
 * the activities below it, through finishAffinity.
 */
package in.EvriVio.FreightIndia;

import dialog.AlertDialogBuilder;

class ExitAfterTimeout implements AlertDialogBuilder.DialogButtonListener {

    final TruckDetailsResponseCallback callback;

    ExitAfterTimeout(TruckDetailsResponseCallback callback) {
        this.callback = callback;

    }

    @Override
    public void onClick(AlertDialogBuilder builder) {

        callback.listener.activity.finishAffinity();

    }

}
