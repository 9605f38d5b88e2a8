/*
 * Dialog button action that passes the UpdateCallback's email and emailInput fields to
 * dashboard.resendVerificationEmail. It then closes the message dialog given at construction, not
 * the onClick argument.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class VerifyRetryActionA implements AlertDialogBuilder.DialogButtonListener {

    final UpdateCallback updateCallback;
    final AlertDialogBuilder messageDialog;

    VerifyRetryActionA(UpdateCallback updateCallback, AlertDialogBuilder messageDialog) {
        this.updateCallback = updateCallback;
        this.messageDialog = messageDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        updateCallback.dashboard.resendVerificationEmail(updateCallback.email, updateCallback.emailInput);
        messageDialog.close();
    }
}
