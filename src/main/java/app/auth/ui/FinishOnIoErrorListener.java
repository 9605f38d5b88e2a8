/*
 * Cancel action for AuthCallback's IOException dialog. It calls finishAffinity on the fragment's
 * host activity.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class FinishOnIoErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final AuthCallback authCallback;

    FinishOnIoErrorListener(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        authCallback.sectionsState.hostActivity.finishAffinity();
    }
}
