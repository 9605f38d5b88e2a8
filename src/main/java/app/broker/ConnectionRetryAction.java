package app.broker;

import dialog.MessageDialog;

/**
 * Cancel action on the connection dialog: requests the same section again, then closes the
 * captured dialog.
 */
class ConnectionRetryAction implements MessageDialog.DialogButtonListener {

    final AccountCallback accountCallback;
    final MessageDialog messageDialog;

    ConnectionRetryAction(AccountCallback accountCallback, MessageDialog messageDialog) {
        this.accountCallback = accountCallback;
        this.messageDialog = messageDialog;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        accountCallback.dashboard.loadSection(accountCallback.section);
        messageDialog.close();
    }
}
