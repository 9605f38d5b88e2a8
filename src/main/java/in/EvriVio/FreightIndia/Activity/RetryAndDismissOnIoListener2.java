/*
 * Dialog button listener that retries by calling submitQuote through its QuoteSubmitCallback, then
 * dismisses the AlertDialogBuilder it received when it was created.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class RetryAndDismissOnIoListener2 implements AlertDialogBuilder.DialogButtonListener {
    final QuoteSubmitCallback callback;
    final AlertDialogBuilder alert;

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.listener.submitQuote();
        alert.dismissDialog();
    }

    RetryAndDismissOnIoListener2(QuoteSubmitCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }
}
