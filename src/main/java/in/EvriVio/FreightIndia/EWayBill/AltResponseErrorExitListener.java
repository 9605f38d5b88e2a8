package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Cancel action on the non-200 response dialog of a bill-detail request. Finishes this activity and those below
 * it in the task.
 */
class AltResponseErrorExitListener implements AlertDialogBuilder.DialogButtonListener {

    final EWayBillDetailCallback callback;

    AltResponseErrorExitListener(EWayBillDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.owner.finishAffinity();
    }
}
