/*
 * Cancel-button handler for the dialog shown on a failure that matches no other branch and whose
 * call was not canceled. It calls finishAffinity.
 */
package in.EvriVio.FreightIndia;

import dialog.AlertDialogBuilder;

class ExitAfterNetworkError implements AlertDialogBuilder.DialogButtonListener {

    final TruckDetailsResponseCallback callback;

    ExitAfterNetworkError(TruckDetailsResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.listener.activity.finishAffinity();
    }

}
