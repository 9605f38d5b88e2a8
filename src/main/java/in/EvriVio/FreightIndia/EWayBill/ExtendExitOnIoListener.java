/*
 * Cancel action for ExtendCallback's IOException alert; finishAffinity closes the callback's
 * activity together with those below it in the task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExtendExitOnIoListener implements AlertDialogBuilder.DialogButtonListener{
    final ExtendCallback callback;

    ExtendExitOnIoListener(ExtendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.activity.finishAffinity();
    }
}
