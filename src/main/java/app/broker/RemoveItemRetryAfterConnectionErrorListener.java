package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Negative button of the NoConnectionError failure dialog. Resends the removal for the same position, then
 * dismisses this dialog.
 */
class RemoveItemRetryAfterConnectionErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final RemoveItemCallback callback;
    final AlertDialogBuilder dialog;

    RemoveItemRetryAfterConnectionErrorListener(RemoveItemCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.listener.removeItem();
        dialog.dismissDialog();
    }
}
