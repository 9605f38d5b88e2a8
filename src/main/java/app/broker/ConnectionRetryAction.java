/*
 * Cancel-button action of AccountCallback's no-connection dialog. It asks the dashboard to load
 * the callback's section again, then closes the stored message dialog rather than the onClick
 * argument.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ConnectionRetryAction implements AlertDialogBuilder.DialogButtonListener {

    final AccountCallback accountCallback;
    final AlertDialogBuilder messageDialog;

    ConnectionRetryAction(AccountCallback accountCallback, AlertDialogBuilder messageDialog) {
        this.accountCallback = accountCallback;
        this.messageDialog = messageDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        accountCallback.dashboard.loadSection(accountCallback.section);
        messageDialog.close();
    }
}
