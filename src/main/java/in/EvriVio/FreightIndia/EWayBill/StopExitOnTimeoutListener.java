/*
 * Cancel action for StopCallback's timeout alert; finishAffinity closes the callback's activity
 * together with those below it in the task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class StopExitOnTimeoutListener implements AlertDialogBuilder.DialogButtonListener{
    final StopCallback callback;

    StopExitOnTimeoutListener(StopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.activity.finishAffinity();
    }
}
