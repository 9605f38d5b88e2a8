/*
 * Positive-button action of RemoveItemCallback's Connection Timeout dialog: reaches the activity
 * through the callback's listener and calls finishAffinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RemoveItemExitAfterTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final RemoveItemCallback callback;

    RemoveItemExitAfterTimeoutListener(RemoveItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.listener.adapter.fragment.activity.finishAffinity();
    }
}
