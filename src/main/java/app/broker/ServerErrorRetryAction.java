package app.broker;

import dialog.MessageDialog;

/**
 * Cancel action on the server-error dialog: requests the same section again, then closes the
 * captured dialog.
 */
class ServerErrorRetryAction implements MessageDialog.DialogButtonListener {

    final AccountCallback accountCallback;
    final MessageDialog messageDialog;

    ServerErrorRetryAction(AccountCallback accountCallback, MessageDialog messageDialog) {
        this.accountCallback = accountCallback;
        this.messageDialog = messageDialog;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        accountCallback.dashboard.loadSection(accountCallback.section);
        messageDialog.close();
    }
}
