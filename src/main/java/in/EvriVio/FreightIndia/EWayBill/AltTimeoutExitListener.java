package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Cancel action on the timeout dialog of a bill-detail request. Finishes this activity and those below
 * it in the task.
 */
class AltTimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {

    final EWayBillDetailCallback callback;

    AltTimeoutExitListener(EWayBillDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.owner.finishAffinity();
    }
}
