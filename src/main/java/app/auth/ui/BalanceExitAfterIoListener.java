/*
 * Cancel-button handler on ManageBalanceCallback's IOException dialog: it closes the host activity
 * and the activities below it through finishAffinity.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class BalanceExitAfterIoListener implements AlertDialogBuilder.DialogButtonListener {
    final ManageBalanceCallback callback;

    BalanceExitAfterIoListener(ManageBalanceCallback manageBalanceCallback) {
        this.callback = manageBalanceCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.hostActivity.finishAffinity();
    }
}
