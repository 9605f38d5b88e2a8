/*
 * When its button is tapped, the source callback's host activity and every activity below it in
 * the task are finished through finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class SourceExitNetworkError implements AlertDialogBuilder.DialogButtonListener {
    final SourcePincodeCallback parent;
    SourceExitNetworkError(SourcePincodeCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.hostActivity.finishAffinity();
    }
}
