/*
 * OK-button action of AccountCallback's no-connection dialog; finishAffinity closes the dashboard
 * activity and the same-affinity activities below it.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ConnectionExitAction implements AlertDialogBuilder.DialogButtonListener {

    final AccountCallback accountCallback;
    ConnectionExitAction(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        accountCallback.dashboard.activity.finishAffinity();
    }
}
