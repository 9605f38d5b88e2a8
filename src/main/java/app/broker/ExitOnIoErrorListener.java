/*
 * OK button of the IOException dialog in DeleteCallback: finishAffinity closes the fragment's
 * activity and those below it in the task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnIoErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final DeleteCallback callback;

    public void onClick(AlertDialogBuilder dialog) {
        callback.confirmDeleteListener.clickListener.adapter.fragment.activity.finishAffinity();
    }

    ExitOnIoErrorListener(DeleteCallback callback) {
        this.callback = callback;
    }
}
