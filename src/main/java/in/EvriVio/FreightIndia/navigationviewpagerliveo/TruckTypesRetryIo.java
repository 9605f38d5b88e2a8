/*
 * Calls fetchItemList again with the parent's firstValue, secondValue and thirdValue strings. It
 * then closes the dialog captured by the constructor rather than onClick's builder.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class TruckTypesRetryIo implements AlertDialogBuilder.DialogButtonListener {
    final TruckTypesCallback parent;
    final AlertDialogBuilder dialog;
    TruckTypesRetryIo(TruckTypesCallback parent, AlertDialogBuilder dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.fetchItemList(parent.firstValue, parent.secondValue, parent.thirdValue);
        dialog.closeDialog();
    }
}
