package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Retry handler for the IOException dialog. It reruns the save with the same preference, then
 * closes its own dialog.
 */
class IoRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final SavePointCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        this.callback.fragment.retrySave(this.callback.preference);
        this.dialog.dismiss();
    }

    IoRetryListener(SavePointCallback callback, AlertDialogBuilder alertDialogBuilder) {
        this.callback = callback;
        this.dialog = alertDialogBuilder;
    }
}
