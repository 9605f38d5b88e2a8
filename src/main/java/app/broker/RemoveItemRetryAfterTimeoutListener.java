package app.broker;

import dialog.MessageDialog;

/**
 * Negative button of the timeout dialog. Resends the removal for the same position, then dismisses
 * this dialog.
 */
class RemoveItemRetryAfterTimeoutListener implements MessageDialog.DialogButtonListener {
    final RemoveItemCallback callback;
    final MessageDialog dialog;

    RemoveItemRetryAfterTimeoutListener(RemoveItemCallback callback, MessageDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.listener.removeItem();
        dialog.dismissDialog();
    }
}
