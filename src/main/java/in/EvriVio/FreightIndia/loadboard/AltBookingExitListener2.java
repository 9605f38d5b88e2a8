/*
 * Dialog button handler that reaches through the stored QuotationResponseCallback to the load
 * board's activity and calls finishAffinity, closing that activity and those below it sharing its
 * affinity.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class AltBookingExitListener2 implements AlertDialogBuilder.DialogButtonListener {
    final QuotationResponseCallback quotationResponseCallback;

    AltBookingExitListener2(QuotationResponseCallback quotationResponseCallback) {
        this.quotationResponseCallback = quotationResponseCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        quotationResponseCallback.quotationClickListener.loadAdapter.loadBoard.activity.finishAffinity();
    }
}
