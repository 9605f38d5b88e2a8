/*
 * When its button is tapped, finishes the source callback's host activity and the activities below
 * it in its task through finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class SourceExitTimeout implements AlertDialogBuilder.DialogButtonListener {
    final SourcePincodeCallback parent;
    SourceExitTimeout(SourcePincodeCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.hostActivity.finishAffinity();
    }
}
