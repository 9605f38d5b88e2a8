package app.broker;

import dialog.MessageDialog;

/**
 * Negative button of the IOException dialog. Resends the removal, then dismisses this dialog.
 * Another failure opens a new dialog.
 */
class RemoveItemRetryAfterIoErrorListener implements MessageDialog.DialogButtonListener {
    final RemoveItemCallback callback;
    final MessageDialog dialog;

    RemoveItemRetryAfterIoErrorListener(RemoveItemCallback callback, MessageDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.listener.removeItem();
        dialog.dismissDialog();
    }
}
