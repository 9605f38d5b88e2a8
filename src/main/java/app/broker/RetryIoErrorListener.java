/*
 * Confirm handler for PostLoginCallback's IOException dialog: it calls loadDashboardData with the
 * failed callback's target, then runs dismissWithAnimation() on the stored dialog, not on the
 * onClick argument.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryIoErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final PostLoginCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        PostLoginCallback postLoginCallback = callback;
        this.callback.fragment.loadDashboardData(postLoginCallback.target);
        this.dialog.dismissWithAnimation();
    }

    RetryIoErrorListener(PostLoginCallback postLoginCallback, AlertDialogBuilder alertDialogBuilder) {
        this.callback = postLoginCallback;
        this.dialog = alertDialogBuilder;
    }
}
