/*
 * Cancel action of VehicleUpdateCallback's dialog for other, uncancelled failures: finishes the
 * callback's activity with the activities below it in its task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExitOnNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {

    final VehicleUpdateCallback callback;

    ExitOnNetworkErrorListener(VehicleUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
