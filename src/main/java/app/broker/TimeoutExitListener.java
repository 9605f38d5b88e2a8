package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Dismiss handler: closing the timeout dialog ends the whole task through finishAffinity.
 */
class TimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {
    final SavePointCallback callback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        this.callback.fragment.activity.finishAffinity();
    }

    TimeoutExitListener(SavePointCallback callback) {
        this.callback = callback;
    }
}
