/*
 * Confirm action for a StopEWayBillCallback failure dialog: re-sends stopEWayBill for the stored
 * eWayBillId through the callback's activity, then dismisses the builder kept from construction,
 * not onClick's argument.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class RetryDetailOnServerError implements AlertDialogBuilder.DialogButtonListener {

    final StopEWayBillCallback callback;
    final AlertDialogBuilder dialog;

    RetryDetailOnServerError(StopEWayBillCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.stopEWayBill(callback.eWayBillId);
        this.dialog.dismissDialog();
    }
}
