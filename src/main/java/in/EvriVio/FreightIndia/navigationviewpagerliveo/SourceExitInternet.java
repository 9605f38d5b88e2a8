package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

/**
 * OK listener of the NoConnectionError failure dialog. finishAffinity closes this activity and those below it in
 * the task.
 */
class SourceExitInternet implements AlertDialogBuilder.DialogButtonListener {
    final SourcePincodeCallback parent;
    SourceExitInternet(SourcePincodeCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.hostActivity.finishAffinity();
    }
}
