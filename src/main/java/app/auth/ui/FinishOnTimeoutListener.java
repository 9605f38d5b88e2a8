/*
 * Cancel action for AuthCallback's SocketTimeoutException dialog. It calls finishAffinity on the
 * fragment's host activity.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class FinishOnTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final AuthCallback authCallback;

    FinishOnTimeoutListener(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        authCallback.sectionsState.hostActivity.finishAffinity();
    }
}
