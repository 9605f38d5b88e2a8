package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Dismiss handler: closing the HTTP-error dialog ends the whole task through finishAffinity.
 */
class HttpErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
    final SavePointCallback callback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        this.callback.fragment.activity.finishAffinity();
    }

    HttpErrorExitListener(SavePointCallback callback) {
        this.callback = callback;
    }
}
