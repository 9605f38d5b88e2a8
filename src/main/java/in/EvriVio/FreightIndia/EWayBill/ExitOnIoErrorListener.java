/*
 * Cancel action of VehicleUpdateCallback's IOException dialog: finishes the callback's activity
 * together with the activities below it in its task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExitOnIoErrorListener implements AlertDialogBuilder.DialogButtonListener {

    final VehicleUpdateCallback callback;

    ExitOnIoErrorListener(VehicleUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
