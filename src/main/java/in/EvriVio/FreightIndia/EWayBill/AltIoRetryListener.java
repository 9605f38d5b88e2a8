package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Confirm action on the I/O error dialog of a bill-detail request. Requests the same bill again, then
 * closes the dialog.
 */
class AltIoRetryListener implements AlertDialogBuilder.DialogButtonListener {

    final EWayBillDetailCallback callback;
    final AlertDialogBuilder dialog;

    AltIoRetryListener(EWayBillDetailCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.owner.loadEWayBillDetails(callback.eWayBillNumber);
        this.dialog.dismissDialog();
    }
}
