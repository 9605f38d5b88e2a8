package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Retry handler for the generic network-error dialog. It reruns the save with the same preference,
 * then closes the dialog it was given.
 */
class NetworkErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final SavePointCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        this.callback.fragment.retrySave(this.callback.preference);
        this.dialog.dismiss();
    }

    NetworkErrorRetryListener(SavePointCallback callback, AlertDialogBuilder alertDialogBuilder) {
        this.callback = callback;
        this.dialog = alertDialogBuilder;
    }
}
