package app.broker;

import dialog.MessageDialog;

/**
 * Positive button of the HTTP-error dialog. Finishes this activity and those below it in its task.
 */
class RemoveItemExitAfterHttpErrorListener implements MessageDialog.DialogButtonListener {
    final RemoveItemCallback callback;

    RemoveItemExitAfterHttpErrorListener(RemoveItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.listener.adapter.fragment.activity.finishAffinity();
    }
}
