/*
 * Cancel-button handler on ManageBalanceCallback's catch-all network error dialog: it closes the
 * host activity and the activities below it through finishAffinity.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class BalanceExitAfterNetworkListener implements AlertDialogBuilder.DialogButtonListener {
    final ManageBalanceCallback callback;

    BalanceExitAfterNetworkListener(ManageBalanceCallback manageBalanceCallback) {
        this.callback = manageBalanceCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.hostActivity.finishAffinity();
    }
}
