/*
 * Cancel-button handler for the dialog shown when the load post request returns a non-200 code. It
 * calls finishAffinity on the truck details activity.
 */
package in.EvriVio.FreightIndia;

import dialog.AlertDialogBuilder;

class ExitAfterHttpError implements AlertDialogBuilder.DialogButtonListener {

    final TruckDetailsResponseCallback callback;

    ExitAfterHttpError(TruckDetailsResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.listener.activity.finishAffinity();
    }

}
