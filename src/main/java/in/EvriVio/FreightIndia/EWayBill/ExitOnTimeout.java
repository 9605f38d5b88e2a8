/*
 * Cancel action for a failure dialog tied to a StopEWayBillCallback: finishes its activity and the
 * activities below it in the task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExitOnTimeout implements AlertDialogBuilder.DialogButtonListener {

    final StopEWayBillCallback callback;

    ExitOnTimeout(StopEWayBillCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
