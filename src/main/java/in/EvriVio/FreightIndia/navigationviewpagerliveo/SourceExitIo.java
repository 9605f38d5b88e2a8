/*
 * When its button is tapped, closes the source callback's host activity and the activities below
 * it in its task via finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class SourceExitIo implements AlertDialogBuilder.DialogButtonListener {
    final SourcePincodeCallback parent;
    SourceExitIo(SourcePincodeCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.hostActivity.finishAffinity();
    }
}
