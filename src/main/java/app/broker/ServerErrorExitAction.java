package app.broker;

import dialog.MessageDialog;

/**
 * OK action on the server-error dialog: finishes this activity and those below it.
 */
class ServerErrorExitAction implements MessageDialog.DialogButtonListener {
    final AccountCallback accountCallback;
    ServerErrorExitAction(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        accountCallback.dashboard.activity.finishAffinity();
    }
}
