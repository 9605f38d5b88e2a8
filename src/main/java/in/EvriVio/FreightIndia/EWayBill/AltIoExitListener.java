package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Cancel action on the I/O error dialog of a bill-detail request. Finishes this activity and those below
 * it in the task.
 */
class AltIoExitListener implements AlertDialogBuilder.DialogButtonListener {

    final EWayBillDetailCallback callback;

    AltIoExitListener(EWayBillDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.owner.finishAffinity();
    }
}
