package app.broker;

import dialog.AlertDialogBuilder;

class RetryOnIoErrorListener implements AlertDialogBuilder.DialogButtonListener {

    final AlertDialogBuilder dialog;
    final SaveResponseCallback callback;

    RetryOnIoErrorListener(SaveResponseCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder sender) {
        // Repeats the save with the failed call's flag, then closes the dialog captured at
        // construction.
        callback.fragment.retry(callback.flag);
        dialog.dismiss();
    }
}
