/*
 * Confirm action for RetryQuotationSaveCallback's IOException alert: it calls submitQuote() on the
 * callback's listener first, then closes the alert it was built with.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class RetryOnUnknownConfirm implements AlertDialogBuilder.DialogButtonListener {
    private final RetryQuotationSaveCallback callback;
    private final AlertDialogBuilder alertDialog;

    RetryOnUnknownConfirm(RetryQuotationSaveCallback callback, AlertDialogBuilder alertDialog) {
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
