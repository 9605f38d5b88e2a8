/*
 * When its button is tapped, ends the source callback's host activity together with the activities
 * under it in the task via finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class SourceExitStatus implements AlertDialogBuilder.DialogButtonListener {
    final SourcePincodeCallback parent;
    SourceExitStatus(SourcePincodeCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.hostActivity.finishAffinity();
    }
}
