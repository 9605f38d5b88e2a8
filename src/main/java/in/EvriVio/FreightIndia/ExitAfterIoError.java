/*
 * Cancel-button handler for the dialog shown on an IOException other than a
 * SocketTimeoutException. It closes the truck details activity via finishAffinity.
 */
package in.EvriVio.FreightIndia;

import dialog.AlertDialogBuilder;

class ExitAfterIoError implements AlertDialogBuilder.DialogButtonListener {

    final TruckDetailsResponseCallback callback;

    ExitAfterIoError(TruckDetailsResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.listener.activity.finishAffinity();
    }

}
