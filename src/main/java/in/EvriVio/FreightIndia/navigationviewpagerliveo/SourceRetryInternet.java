package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

/**
 * Cancel listener of the NoConnectionError failure dialog. It resends through fetchSecondOptions with the stored
 * pincode, then closes the captured dialog.
 */
class SourceRetryInternet implements AlertDialogBuilder.DialogButtonListener {
    final SourcePincodeCallback parent;
    final AlertDialogBuilder dialog;
    SourceRetryInternet(SourcePincodeCallback parent, AlertDialogBuilder dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.fetchSecondOptions(parent.pincode);
        dialog.closeDialog();
    }
}
