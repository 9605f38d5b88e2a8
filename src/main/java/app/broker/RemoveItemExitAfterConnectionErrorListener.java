package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Positive button of the NoConnectionError failure dialog. Finishes this activity and those below it in its
 * task.
 */
class RemoveItemExitAfterConnectionErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final RemoveItemCallback callback;

    RemoveItemExitAfterConnectionErrorListener(RemoveItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.listener.adapter.fragment.activity.finishAffinity();
    }
}
