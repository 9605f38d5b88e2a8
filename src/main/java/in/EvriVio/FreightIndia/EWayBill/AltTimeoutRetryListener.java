package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Confirm action on the timeout dialog of a bill-detail request. Requests the same bill again, then
 * closes the dialog.
 */
class AltTimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {

    final EWayBillDetailCallback callback;
    final AlertDialogBuilder dialog;

    AltTimeoutRetryListener(EWayBillDetailCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.owner.loadEWayBillDetails(callback.eWayBillNumber);
        this.dialog.dismissDialog();
    }
}
