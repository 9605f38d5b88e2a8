/*
 * Confirm action for RetryQuotationSaveCallback's non-200 response alert: it calls submitQuote()
 * on the callback's listener, then closes the alert it was built with.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class RetryOnTimeoutConfirm implements AlertDialogBuilder.DialogButtonListener {
    private final RetryQuotationSaveCallback callback;
    private final AlertDialogBuilder alertDialog;

    RetryOnTimeoutConfirm(RetryQuotationSaveCallback callback, AlertDialogBuilder alertDialog) {
        this.callback = callback;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder lazy) {
        //Retry
        callback.listener.submitQuote();
        alertDialog.closeDialog();
    }
}
