/*
 * Dialog button handler that resends the quotation request through the stored
 * QuotationResponseCallback, then dismisses the dialog saved at construction.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class AltBookingRetryListener1 implements AlertDialogBuilder.DialogButtonListener {
    final QuotationResponseCallback quotationResponseCallback;
    final AlertDialogBuilder alertDialog;

    AltBookingRetryListener1(QuotationResponseCallback quotationResponseCallback, AlertDialogBuilder alertDialog) {
        this.quotationResponseCallback = quotationResponseCallback;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        quotationResponseCallback.quotationClickListener.sendQuotationRequest();
        // this.alertDialog is the stored field; the onClick parameter of the same name shadows it
        // and is not used.
        this.alertDialog.dismiss();
    }
}
