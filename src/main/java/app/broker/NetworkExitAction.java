/*
 * OK-button action of AccountCallback's fallback network-error dialog; finishAffinity closes the
 * dashboard activity and the same-affinity activities below it.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class NetworkExitAction implements AlertDialogBuilder.DialogButtonListener {

    final AccountCallback accountCallback;
    NetworkExitAction(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        accountCallback.dashboard.activity.finishAffinity();
    }
}
