/*
 * Cancel action for a failure dialog tied to a StopEWayBillCallback; finishes that callback's
 * activity along with those below it in its task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExitOnServerError implements AlertDialogBuilder.DialogButtonListener {

    final StopEWayBillCallback callback;

    ExitOnServerError(StopEWayBillCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
