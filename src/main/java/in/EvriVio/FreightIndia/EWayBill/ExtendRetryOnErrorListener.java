/*
 * Confirm action for ExtendCallback's non-200 alert: resends extendEWayBill with the stored
 * billNumber, which reshows the progress dialog, then dismisses the builder passed in at
 * construction.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ExtendRetryOnErrorListener implements AlertDialogBuilder.DialogButtonListener{
    final ExtendCallback callback;
    final AlertDialogBuilder builder;

    ExtendRetryOnErrorListener(ExtendCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.activity.extendEWayBill(callback.billNumber);
        builder.dismissDialog();
    }
}
