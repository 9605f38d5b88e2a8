/*
 * Positive-button action of RemoveItemCallback's IOException dialog: reaches the activity through
 * the callback's listener and calls finishAffinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RemoveItemExitAfterIoErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final RemoveItemCallback callback;

    RemoveItemExitAfterIoErrorListener(RemoveItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.listener.adapter.fragment.activity.finishAffinity();
    }
}
