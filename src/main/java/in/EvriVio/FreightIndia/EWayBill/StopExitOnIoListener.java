/*
 * Cancel action for StopCallback's IOException alert; finishAffinity closes the callback's
 * activity together with those below it in the task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class StopExitOnIoListener implements AlertDialogBuilder.DialogButtonListener{
    final StopCallback callback;

    StopExitOnIoListener(StopCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.activity.finishAffinity();
    }
}
