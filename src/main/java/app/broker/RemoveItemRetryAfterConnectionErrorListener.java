package app.broker;

import dialog.MessageDialog;

/**
 * Negative button of the j_2 failure dialog. Resends the removal for the same position, then
 * dismisses this dialog.
 */
class RemoveItemRetryAfterConnectionErrorListener implements MessageDialog.DialogButtonListener {
    final RemoveItemCallback callback;
    final MessageDialog dialog;

    RemoveItemRetryAfterConnectionErrorListener(RemoveItemCallback callback, MessageDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.listener.removeItem();
        dialog.dismissDialog();
    }
}
