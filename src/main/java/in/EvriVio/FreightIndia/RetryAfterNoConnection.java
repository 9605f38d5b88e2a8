package in.EvriVio.FreightIndia;

import dialog.AlertDialogBuilder;

/**
 * Retry handler for the NoConnectionError failure branch. It sends the same load post request again.
 */
class RetryAfterNoConnection implements AlertDialogBuilder.DialogButtonListener {

    final TruckDetailsResponseCallback callback;
    final AlertDialogBuilder alertDialog;

    RetryAfterNoConnection(TruckDetailsResponseCallback callback, AlertDialogBuilder alertDialog) {
        this.callback = callback;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.listener.requestTruckDetails();
        // Calls dismissWithAnimation() on the dialog it was built with, after the new request is started.
        alertDialog.dismissWithAnimation();
    }

}
