/*
 * On tap, calls fetchSecondOptions again with the parent's stored pincode. It then closes the
 * dialog captured by the constructor instead of the builder passed to onClick.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class SourceRetryStatus implements AlertDialogBuilder.DialogButtonListener {
    final SourcePincodeCallback parent;
    final AlertDialogBuilder dialog;
    SourceRetryStatus(SourcePincodeCallback parent, AlertDialogBuilder dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.fetchSecondOptions(parent.pincode);
        dialog.closeDialog();
    }
}
