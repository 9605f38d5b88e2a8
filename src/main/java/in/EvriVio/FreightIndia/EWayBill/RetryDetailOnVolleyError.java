package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Confirm action on the NoConnectionError failure dialog. Re-sends stopEWayBill with the stored bill id, then
 * closes the dialog.
 */
class RetryDetailOnVolleyError implements AlertDialogBuilder.DialogButtonListener {

    final StopEWayBillCallback callback;
    final AlertDialogBuilder dialog;

    RetryDetailOnVolleyError(StopEWayBillCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.stopEWayBill(callback.eWayBillId);
        this.dialog.dismissDialog();
    }
}
