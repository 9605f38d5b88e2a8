/*
 * OK-button action of AccountCallback's connection-timeout dialog; finishAffinity closes the
 * dashboard activity and the same-affinity activities below it.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class TimeoutExitAction implements AlertDialogBuilder.DialogButtonListener {

    final AccountCallback accountCallback;
    TimeoutExitAction(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        accountCallback.dashboard.activity.finishAffinity();
    }
}
