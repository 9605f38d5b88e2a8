package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Dismiss handler for the generic network-error dialog. Closing it ends the task through
 * finishAffinity.
 */
class NetworkErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
    final SavePointCallback callback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        this.callback.fragment.activity.finishAffinity();
    }

    NetworkErrorExitListener(SavePointCallback callback) {
        this.callback = callback;
    }
}
