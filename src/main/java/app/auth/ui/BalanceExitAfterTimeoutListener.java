/*
 * Cancel-button handler on ManageBalanceCallback's connection timeout dialog: it closes the host
 * activity and the activities below it through finishAffinity.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class BalanceExitAfterTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final ManageBalanceCallback callback;

    BalanceExitAfterTimeoutListener(ManageBalanceCallback manageBalanceCallback) {
        this.callback = manageBalanceCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.hostActivity.finishAffinity();
    }
}
