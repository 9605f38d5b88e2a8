/*
 * OK button of the timeout dialog in DeleteCallback: finishAffinity closes the fragment's activity
 * and those below it in the task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final DeleteCallback callback;

    public void onClick(AlertDialogBuilder dialog) {
        callback.confirmDeleteListener.clickListener.adapter.fragment.activity.finishAffinity();
    }

    ExitOnTimeoutListener(DeleteCallback callback) {
        this.callback = callback;
    }
}
