/*
 * Cancel action for AuthCallback's fallback network-error dialog. It calls finishAffinity on the
 * fragment's host activity.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class FinishOnNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final AuthCallback authCallback;

    FinishOnNetworkErrorListener(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        authCallback.sectionsState.hostActivity.finishAffinity();
    }
}
