/*
 * Retry action for a SubmitResponseCallback: it calls resendVerificationEmail on its fragment with
 * the stored input value and field, and only afterwards closes the dialog in builder.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class ReloadOnNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final SubmitResponseCallback submitCallback;
    final AlertDialogBuilder builder;

    ReloadOnNetworkErrorListener(SubmitResponseCallback submitCallback, AlertDialogBuilder builder) {
        this.submitCallback = submitCallback;
        this.builder = builder;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        submitCallback.fragment.resendVerificationEmail(submitCallback.inputValue, submitCallback.inputField);
        builder.closeDialog();
    }
}
