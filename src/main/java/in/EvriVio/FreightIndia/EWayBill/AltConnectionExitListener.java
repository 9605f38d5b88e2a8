package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Cancel action on the no-connection dialog of a bill-detail request. Finishes this activity and those below
 * it in the task.
 */
class AltConnectionExitListener implements AlertDialogBuilder.DialogButtonListener {

    final EWayBillDetailCallback callback;

    AltConnectionExitListener(EWayBillDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.owner.finishAffinity();
    }
}
