/*
 * Cancel action for StopCallback's generic network-error alert: finishAffinity closes the
 * callback's activity together with those below it in the task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class StopExitOnGenericListener implements AlertDialogBuilder.DialogButtonListener{
    final StopCallback callback;

    StopExitOnGenericListener(StopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.activity.finishAffinity();
    }
}
