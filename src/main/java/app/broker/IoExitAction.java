/*
 * OK-button action of AccountCallback's IOException dialog; finishAffinity closes the dashboard
 * activity and the same-affinity activities below it.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class IoExitAction implements AlertDialogBuilder.DialogButtonListener {

    final AccountCallback accountCallback;
    IoExitAction(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        accountCallback.dashboard.activity.finishAffinity();
    }
}
