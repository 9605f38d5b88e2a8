/*
 * Negative-button action of RemoveItemCallback's IOException dialog: calls removeItem, which
 * enqueues a new call with its own callback, then dismisses the dialog given at construction.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RemoveItemRetryAfterIoErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final RemoveItemCallback callback;
    final AlertDialogBuilder dialog;

    RemoveItemRetryAfterIoErrorListener(RemoveItemCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.listener.removeItem();
        dialog.dismissDialog();
    }
}
