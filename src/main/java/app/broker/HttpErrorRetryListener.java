package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Retry handler for a non-200 response. It reruns the save with the same preference, then closes
 * its own dialog.
 */
class HttpErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final SavePointCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        this.callback.fragment.retrySave(this.callback.preference);
        this.dialog.dismiss();
    }

    HttpErrorRetryListener(SavePointCallback callback, AlertDialogBuilder alertDialogBuilder) {
        this.callback = callback;
        this.dialog = alertDialogBuilder;
    }
}
