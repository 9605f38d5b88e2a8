/*
 * Confirm action for StopCallback's IOException alert: resends stopEWayBill with the stored
 * billNumber, then dismisses the builder given at construction, which StopCallback sets to this
 * alert.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class StopRetryOnIoListener implements AlertDialogBuilder.DialogButtonListener{
    final StopCallback callback;
    final AlertDialogBuilder builder;

    StopRetryOnIoListener(StopCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        callback.activity.stopEWayBill(callback.billNumber);
        builder.dismissDialog();
    }
}
