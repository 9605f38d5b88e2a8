/*
 * OK button of the non-200 server-error dialog in DeleteCallback: it closes the fragment's
 * activity and the activities below it in the task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnServerErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final DeleteCallback callback;

    public void onClick(AlertDialogBuilder dialog) {
        callback.confirmDeleteListener.clickListener.adapter.fragment.activity.finishAffinity();
    }

    ExitOnServerErrorListener(DeleteCallback callback) {
        this.callback = callback;
    }
}
