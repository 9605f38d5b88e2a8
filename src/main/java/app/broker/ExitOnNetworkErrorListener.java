/*
 * OK button of the generic network-error dialog in DeleteCallback, used when no other failure type
 * matched: it closes the activity and its task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final DeleteCallback callback;

    public void onClick(AlertDialogBuilder dialog) {
        callback.confirmDeleteListener.clickListener.adapter.fragment.activity.finishAffinity();
    }

    ExitOnNetworkErrorListener(DeleteCallback callback) {
        this.callback = callback;
    }
}
