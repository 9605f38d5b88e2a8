package in.EvriVio.FreightIndia;

import dialog.AlertDialogBuilder;

/**
 * Retry handler for the generic network-error dialog. It sends the request again and reopens the
 * progress dialog.
 */
class RetryAfterNetworkError implements AlertDialogBuilder.DialogButtonListener {

    final TruckDetailsResponseCallback callback;
    final AlertDialogBuilder alertDialog;

    RetryAfterNetworkError(TruckDetailsResponseCallback callback, AlertDialogBuilder alertDialog) {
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
