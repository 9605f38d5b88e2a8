/*
 * Cancel action for a failure dialog tied to a StopEWayBillCallback, finishing that callback's
 * activity and the activities below it in its task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExitOnNetworkError implements AlertDialogBuilder.DialogButtonListener {

    final StopEWayBillCallback callback;

    ExitOnNetworkError(StopEWayBillCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
