package app.broker;

import dialog.MessageDialog;

/**
 * Resends the verification email using the callback's email and input field, then closes the
 * captured dialog.
 */
class VerifyRetryActionE implements MessageDialog.DialogButtonListener {

    final UpdateCallback updateCallback;
    final MessageDialog messageDialog;

    VerifyRetryActionE(UpdateCallback updateCallback, MessageDialog messageDialog) {
        this.updateCallback = updateCallback;
        this.messageDialog = messageDialog;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        updateCallback.dashboard.resendVerificationEmail(updateCallback.email, updateCallback.emailInput);
        messageDialog.close();
    }
}
