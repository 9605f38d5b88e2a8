package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Dismiss handler for the IOException dialog. Closing it ends the whole task through
 * finishAffinity.
 */
class IoExitListener implements AlertDialogBuilder.DialogButtonListener {
    final SavePointCallback callback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        this.callback.fragment.activity.finishAffinity();
    }

    IoExitListener(SavePointCallback callback) {
        this.callback = callback;
    }
}
