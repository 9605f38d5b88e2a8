/*
 * Negative button of the generic network-error dialog in DeleteCallback: resends the delete
 * through ConfirmDeleteListener with a new callback, then closes this dialog.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryOnNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final DeleteCallback callback;
    final AlertDialogBuilder builder;

    public void onClick(AlertDialogBuilder dialog) {
        callback.confirmDeleteListener.deleteTransporter();
        builder.close();
    }

    RetryOnNetworkErrorListener(DeleteCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }
}
