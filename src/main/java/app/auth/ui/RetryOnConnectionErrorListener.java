package app.auth.ui;

import dialog.AlertDialogBuilder;

/**
 * OK action for the NoConnectionError failure dialog: re-requests the section status with the original section
 * code, then closes the dialog.
 */
class RetryOnConnectionErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final AuthCallback authCallback;
    final AlertDialogBuilder errorDialogBuilder;

    RetryOnConnectionErrorListener(AuthCallback authCallback, AlertDialogBuilder errorDialogBuilder) {
        this.authCallback = authCallback;
        this.errorDialogBuilder = errorDialogBuilder;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        authCallback.sectionsState.fetchSectionStatus(authCallback.sectionsState1);
        errorDialogBuilder.closeDialog();
    }
}
