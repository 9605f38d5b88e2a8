/*
 * Cancel-button handler on ManageBalanceCallback's HTTP error dialog; it calls finish(), so only
 * the host activity closes and the activities below it stay.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class BalanceExitAfterFailureListener implements AlertDialogBuilder.DialogButtonListener {
    final ManageBalanceCallback callback;

    BalanceExitAfterFailureListener(ManageBalanceCallback manageBalanceCallback) {
        this.callback = manageBalanceCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.hostActivity.finish();
    }
}
