package app.broker;

import dialog.MessageDialog;

/**
 * Cancel action on the IO-failure dialog: reloads the same section, then closes the captured
 * dialog.
 */
class IoRetryAction implements MessageDialog.DialogButtonListener {

    final AccountCallback accountCallback;
    final MessageDialog messageDialog;

    IoRetryAction(AccountCallback accountCallback, MessageDialog messageDialog) {
        this.accountCallback = accountCallback;
        this.messageDialog = messageDialog;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        accountCallback.dashboard.loadSection(accountCallback.section);
        messageDialog.close();
    }
}
