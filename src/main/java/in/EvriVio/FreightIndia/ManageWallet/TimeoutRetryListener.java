/*
 * Confirm button of CancelCallback's timeout dialog: it resends the same status update through
 * submitRequest, then closes the dialog that the builder shows.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import dialog.AlertDialogBuilder;

class TimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final CancelCallback callback;
    final AlertDialogBuilder builder;

    TimeoutRetryListener(CancelCallback cancelCallback, AlertDialogBuilder alertDialogBuilder) {
        callback = cancelCallback;
        builder = alertDialogBuilder;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.clickListener.submitRequest();
        builder.close();
    }
}
