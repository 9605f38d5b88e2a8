package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Cancel action on the NoConnectionError failure dialog. Finishes this activity and those below it in the task.
 */
class ExitOnVolleyError implements AlertDialogBuilder.DialogButtonListener {

    final StopEWayBillCallback callback;

    ExitOnVolleyError(StopEWayBillCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
