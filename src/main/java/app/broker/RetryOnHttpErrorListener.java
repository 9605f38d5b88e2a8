/*
 * Retry handler for the HTTP error dialog: it calls the fragment's updateBillingPreference again
 * with the callback's stored flag, then dismisses the dialog passed to its constructor rather than
 * using the sender argument.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryOnHttpErrorListener implements AlertDialogBuilder.DialogButtonListener {

    final AlertDialogBuilder dialog;
    final SaveResponseCallback callback;

    RetryOnHttpErrorListener(SaveResponseCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder sender) {
        callback.fragment.updateBillingPreference(callback.flag);
        dialog.dismiss();
    }
}
