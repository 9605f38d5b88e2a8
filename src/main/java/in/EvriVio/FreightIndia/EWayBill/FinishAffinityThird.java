/*
 * Button listener that, when clicked, calls finishAffinity on the callback's activity, closing it
 * and the activities below it in its task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class FinishAffinityThird implements AlertDialogBuilder.DialogButtonListener {
    final VehicleUpdateCallback callback;

    @Override
    public void onClick(AlertDialogBuilder v) {
        callback.activity.finishAffinity();
    }

    FinishAffinityThird(VehicleUpdateCallback callback) {
        this.callback = callback;
    }
}
