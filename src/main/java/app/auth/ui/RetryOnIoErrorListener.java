/*
 * OK action for AuthCallback's IOException dialog. It calls fetchSectionStatus on the same
 * fragment with the callback's original section code, then closes the dialog it was given.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class RetryOnIoErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final AuthCallback authCallback;
    final AlertDialogBuilder errorDialogBuilder;

    RetryOnIoErrorListener(AuthCallback authCallback, AlertDialogBuilder errorDialogBuilder) {
        this.authCallback = authCallback;
        this.errorDialogBuilder = errorDialogBuilder;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        authCallback.sectionsState.fetchSectionStatus(authCallback.sectionsState1);
        errorDialogBuilder.closeDialog();
    }
}
