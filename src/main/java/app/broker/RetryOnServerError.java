/*
 * Cancel-button listener for the non-200 reply alert in AuthResponseHandler: it calls
 * openSectionPage again with the handler's mode, then dismisses that alert.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryOnServerError implements AlertDialogBuilder.DialogButtonListener {
    
    AuthResponseHandler handler;
    AlertDialogBuilder alert;

    RetryOnServerError(AuthResponseHandler handler, AlertDialogBuilder alert) {
        this.handler = handler;
        this.alert = alert;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        handler.fragment.openSectionPage(handler.mode);
        alert.dismissAlert();
    }
}
