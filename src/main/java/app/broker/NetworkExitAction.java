package app.broker;

import dialog.MessageDialog;

/**
 * OK action on the generic network-error dialog: finishes this activity and those below it.
 */
class NetworkExitAction implements MessageDialog.DialogButtonListener {

    final AccountCallback accountCallback;
    NetworkExitAction(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        accountCallback.dashboard.activity.finishAffinity();
    }
}
