/*
 * Cancel action for AuthCallback's non-200 response dialog. It calls finishAffinity on the
 * fragment's host activity.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class FinishOnServerErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final AuthCallback authCallback;

    FinishOnServerErrorListener(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        authCallback.sectionsState.hostActivity.finishAffinity();
    }
}
