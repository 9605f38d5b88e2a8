/*
 * Positive-button action of RemoveItemCallback's non-200 HTTP dialog: reaches the activity through
 * the callback's listener and calls finishAffinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RemoveItemExitAfterHttpErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final RemoveItemCallback callback;

    RemoveItemExitAfterHttpErrorListener(RemoveItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.listener.adapter.fragment.activity.finishAffinity();
    }
}
