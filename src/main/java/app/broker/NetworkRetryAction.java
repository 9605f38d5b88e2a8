package app.broker;

import dialog.MessageDialog;

/**
 * Cancel action on the generic network-error dialog: reloads the same section, then closes the
 * dialog.
 */
class NetworkRetryAction implements MessageDialog.DialogButtonListener {

    final AccountCallback accountCallback;
    final MessageDialog messageDialog;
    NetworkRetryAction(AccountCallback accountCallback, MessageDialog messageDialog) {
        this.accountCallback = accountCallback;
        this.messageDialog = messageDialog;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        accountCallback.dashboard.loadSection(accountCallback.section);
        messageDialog.close();
    }
}
