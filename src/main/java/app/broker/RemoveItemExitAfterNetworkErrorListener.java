/*
 * Positive-button action of RemoveItemCallback's catch-all network error dialog: walks callback,
 * listener, adapter and fragment to the activity, then calls finishAffinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RemoveItemExitAfterNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final RemoveItemCallback callback;

    RemoveItemExitAfterNetworkErrorListener(RemoveItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.listener.adapter.fragment.activity.finishAffinity();
    }
}
