/*
 * Confirm action for ExtendCallback's generic network-error alert: resends extendEWayBill with the
 * stored billNumber, then dismisses the builder given at construction, which ExtendCallback sets
 * to this alert.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExtendRetryDialogListener implements AlertDialogBuilder.DialogButtonListener{
    final ExtendCallback callback;
    final AlertDialogBuilder builder;

    ExtendRetryDialogListener(ExtendCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.activity.extendEWayBill(callback.billNumber);
        builder.dismissDialog();
    }
}
