package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Cancel button on the NoConnectionError dialog: sends the delete again, then closes this dialog.
 */
class RetryOnVolleyErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final DeleteCallback callback;
    final AlertDialogBuilder builder;

    public void onClick(AlertDialogBuilder dialog) {
        callback.confirmDeleteListener.deleteTransporter();
        builder.close();
    }

    RetryOnVolleyErrorListener(DeleteCallback callback, AlertDialogBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }
}
