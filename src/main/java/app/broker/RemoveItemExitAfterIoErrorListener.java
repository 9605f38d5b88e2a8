package app.broker;

import dialog.MessageDialog;

/**
 * Positive button of the IOException dialog. Finishes this activity and those below it in its
 * task.
 */
class RemoveItemExitAfterIoErrorListener implements MessageDialog.DialogButtonListener {
    final RemoveItemCallback callback;

    RemoveItemExitAfterIoErrorListener(RemoveItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.listener.adapter.fragment.activity.finishAffinity();
    }
}
