/*
 * Cancel-button handler on ManageBalanceCallback's no-connection dialog: a click closes the
 * fragment's host activity and, through finishAffinity, the activities below it in the task.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class BalanceExitAfterConnectionListener implements AlertDialogBuilder.DialogButtonListener {
    final ManageBalanceCallback callback;

    BalanceExitAfterConnectionListener(ManageBalanceCallback manageBalanceCallback) {
        this.callback = manageBalanceCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.hostActivity.finishAffinity();
    }
}
