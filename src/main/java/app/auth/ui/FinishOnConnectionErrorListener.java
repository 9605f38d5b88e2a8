package app.auth.ui;

import dialog.AlertDialogBuilder;

/**
 * Cancel action for the NoConnectionError failure dialog: closes every activity in the host's task.
 */
class FinishOnConnectionErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final AuthCallback authCallback;

    FinishOnConnectionErrorListener(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        authCallback.sectionsState.hostActivity.finishAffinity();
    }
}
