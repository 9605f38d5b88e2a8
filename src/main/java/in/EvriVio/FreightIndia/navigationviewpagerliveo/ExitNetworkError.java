/*
 * When its button is tapped, closes the host activity and the activities below it in its task
 * through finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class ExitNetworkError implements AlertDialogBuilder.DialogButtonListener {
    final DestPincodeCallback parent;
    ExitNetworkError(DestPincodeCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.hostActivity.finishAffinity();
    }
}
