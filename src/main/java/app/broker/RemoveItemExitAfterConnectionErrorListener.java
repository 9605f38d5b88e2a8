package app.broker;

import dialog.MessageDialog;

/**
 * Positive button of the j_2 failure dialog. Finishes this activity and those below it in its
 * task.
 */
class RemoveItemExitAfterConnectionErrorListener implements MessageDialog.DialogButtonListener {
    final RemoveItemCallback callback;

    RemoveItemExitAfterConnectionErrorListener(RemoveItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.listener.adapter.fragment.activity.finishAffinity();
    }
}
