/*
 * Cancel-button listener for the generic network-error alert in AuthResponseHandler: it calls
 * openSectionPage again with the handler's mode, then dismisses that alert.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryOnGenericError implements AlertDialogBuilder.DialogButtonListener {

    RetryOnGenericError(AuthResponseHandler handler, AlertDialogBuilder alert) {
        this.handler = handler;
        this.alert = alert;
    }

    AuthResponseHandler handler;
    AlertDialogBuilder alert;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        handler.fragment.openSectionPage(handler.mode);
        alert.dismissAlert();
    }
}
