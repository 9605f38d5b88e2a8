/*
 * Negative-button action of RemoveItemCallback's catch-all network error dialog: resends the
 * removal for the same stored position through removeItem, then dismisses the dialog it holds.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RemoveItemRetryAfterNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final RemoveItemCallback callback;
    final AlertDialogBuilder dialog;

    RemoveItemRetryAfterNetworkErrorListener(RemoveItemCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.listener.removeItem();
        dialog.dismissDialog();
    }
}
