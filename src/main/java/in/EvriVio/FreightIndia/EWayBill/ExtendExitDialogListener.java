/*
 * Cancel action for the non-200 alert in ExtendCallback: finishAffinity closes the callback's
 * activity and those below it in the task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExtendExitDialogListener implements AlertDialogBuilder.DialogButtonListener{
    final ExtendCallback callback;

    ExtendExitDialogListener(ExtendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.activity.finishAffinity();
    }
}
