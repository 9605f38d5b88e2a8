/*
 * Resends the destination pincode check by calling fetchThirdOptions with the parent's stored
 * pincode. It then closes the dialog captured at construction, not the builder passed to onClick.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class RetryPincodeIoError implements AlertDialogBuilder.DialogButtonListener {
    final DestPincodeCallback parent;
    final AlertDialogBuilder dialog;
    RetryPincodeIoError(DestPincodeCallback parent, AlertDialogBuilder dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.fetchThirdOptions(parent.pincode);
        dialog.closeDialog();
    }
}
