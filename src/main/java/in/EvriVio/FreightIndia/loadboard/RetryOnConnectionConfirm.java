/*
 * Confirm action for RetryQuotationSaveCallback's timeout alert: it calls submitQuote() on the
 * callback's listener first and only then closes the alert it was built with.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class RetryOnConnectionConfirm implements AlertDialogBuilder.DialogButtonListener {
    private final RetryQuotationSaveCallback callback;
    private final AlertDialogBuilder alertDialog;

    RetryOnConnectionConfirm(RetryQuotationSaveCallback callback, AlertDialogBuilder alertDialog) {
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
