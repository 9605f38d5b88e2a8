/*
 * Dialog button listener that retries through submitQuote on its QuoteSubmitCallback's listener,
 * then closes the AlertDialogBuilder it was constructed with.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class RetryAndDismissOnTimeoutListener2 implements AlertDialogBuilder.DialogButtonListener {
    final QuoteSubmitCallback callback;
    final AlertDialogBuilder alert;

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.listener.submitQuote();
        alert.dismissDialog();
    }

    RetryAndDismissOnTimeoutListener2(QuoteSubmitCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }
}
