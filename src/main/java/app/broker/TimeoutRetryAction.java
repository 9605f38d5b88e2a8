package app.broker;

import dialog.MessageDialog;

/**
 * Cancel action on the timeout dialog: reloads the same section, then closes the captured dialog.
 */
class TimeoutRetryAction implements MessageDialog.DialogButtonListener {

    final AccountCallback accountCallback;
    final MessageDialog messageDialog;

    TimeoutRetryAction(AccountCallback accountCallback, MessageDialog messageDialog) {
        this.accountCallback = accountCallback;
        this.messageDialog = messageDialog;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        accountCallback.dashboard.loadSection(accountCallback.section);
        messageDialog.close();
    }
}
