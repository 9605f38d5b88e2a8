/*
 * Cancel action for a failure dialog tied to a StopEWayBillCallback: finishes that callback's
 * activity and those below it in its task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExitOnIoError implements AlertDialogBuilder.DialogButtonListener {

    final StopEWayBillCallback callback;

    ExitOnIoError(StopEWayBillCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
