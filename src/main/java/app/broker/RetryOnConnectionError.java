/*
 * Cancel-button listener for the no-connection alert in AuthResponseHandler: it calls
 * openSectionPage again with the handler's mode, then dismisses that alert.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryOnConnectionError implements AlertDialogBuilder.DialogButtonListener {


    RetryOnConnectionError(AuthResponseHandler handler, AlertDialogBuilder alert) {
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
