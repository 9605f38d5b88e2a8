/*
 * OK-button action of AccountCallback's non-200 response dialog; finishAffinity closes the
 * dashboard activity and the same-affinity activities below it.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ServerErrorExitAction implements AlertDialogBuilder.DialogButtonListener {
    final AccountCallback accountCallback;
    ServerErrorExitAction(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        accountCallback.dashboard.activity.finishAffinity();
    }
}
