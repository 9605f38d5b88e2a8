package app.broker;

import dialog.MessageDialog;

/**
 * Positive button of the timeout dialog. Finishes this activity and those below it in its task.
 */
class RemoveItemExitAfterTimeoutListener implements MessageDialog.DialogButtonListener {
    final RemoveItemCallback callback;

    RemoveItemExitAfterTimeoutListener(RemoveItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.listener.adapter.fragment.activity.finishAffinity();
    }
}
