/*
 * Confirm action for ExtendCallback's IOException alert: resends extendEWayBill with the stored
 * billNumber, then dismisses the builder given at construction, which ExtendCallback sets to this
 * alert.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExtendRetryOnIoListener implements AlertDialogBuilder.DialogButtonListener{
    final ExtendCallback callback;
    final AlertDialogBuilder builder;

    ExtendRetryOnIoListener(ExtendCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.activity.extendEWayBill(callback.billNumber);
        builder.dismissDialog();
    }
}
