package app.broker;

import dialog.AlertDialogBuilder;

/**
 * OK button on the NoConnectionError dialog: finishAffinity closes the fragment's activity and the task.
 */
class ExitOnVolleyErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final DeleteCallback callback;

    public void onClick(AlertDialogBuilder dialog) {
        callback.confirmDeleteListener.clickListener.adapter.fragment.activity.finishAffinity();
    }

    ExitOnVolleyErrorListener(DeleteCallback callback) {
        this.callback = callback;
    }
}
