package app.broker;

import dialog.MessageDialog;

/**
 * Negative button of the generic network-error dialog. Resends the removal, then dismisses this
 * dialog.
 */
class RemoveItemRetryAfterNetworkErrorListener implements MessageDialog.DialogButtonListener {
    final RemoveItemCallback callback;
    final MessageDialog dialog;

    RemoveItemRetryAfterNetworkErrorListener(RemoveItemCallback callback, MessageDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.listener.removeItem();
        dialog.dismissDialog();
    }
}
