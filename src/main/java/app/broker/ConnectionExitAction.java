package app.broker;

import dialog.MessageDialog;

/**
 * OK action on the connection dialog: finishes this activity and those below it.
 */
class ConnectionExitAction implements MessageDialog.DialogButtonListener {

    final AccountCallback accountCallback;
    ConnectionExitAction(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        accountCallback.dashboard.activity.finishAffinity();
    }
}
