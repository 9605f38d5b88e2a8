/*
 * Confirm button of CancelCallback's generic network-error dialog: it resends the same status
 * update through submitRequest, then closes the dialog that the builder shows.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import dialog.AlertDialogBuilder;

class NetworkErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final CancelCallback callback;
    final AlertDialogBuilder builder;

    NetworkErrorRetryListener(CancelCallback cancelCallback, AlertDialogBuilder alertDialogBuilder) {
        callback = cancelCallback;
        builder = alertDialogBuilder;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.clickListener.submitRequest();
        builder.close();
    }
}
