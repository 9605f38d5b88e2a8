/*
 * Cancel action for StopCallback's non-200 alert; finishAffinity closes the callback's activity
 * together with those below it in the task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class StopExitDialogListener implements AlertDialogBuilder.DialogButtonListener{
    final StopCallback callback;

    StopExitDialogListener(StopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.activity.finishAffinity();
    }
}
