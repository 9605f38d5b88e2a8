package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Dismiss handler for the j_2 failure dialog. Closing it ends the whole task through
 * finishAffinity.
 */
class VolleyExitListener implements AlertDialogBuilder.DialogButtonListener {
    final SavePointCallback callback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        this.callback.fragment.activity.finishAffinity();
    }

    VolleyExitListener(SavePointCallback callback) {
        this.callback = callback;
    }
}
