/*
 * Confirm-button handler on ManageBalanceCallback's catch-all error dialog: it calls checkAccess
 * again with the callback's stored mode, then dismisses the AlertDialogBuilder it was constructed
 * with.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class BalanceRetryAfterTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final AlertDialogBuilder builder;
    final ManageBalanceCallback callback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.checkAccess(callback.mode);
        builder.dismissAlert();

    }

    BalanceRetryAfterTimeoutListener(ManageBalanceCallback manageBalanceCallback, AlertDialogBuilder builder) {
        this.callback = manageBalanceCallback;
        this.builder = builder;
    }
}
