/*
 * Confirm handler for PostLoginCallback's catch-all failure dialog: it calls loadDashboardData
 * with the failed callback's target, then runs dismissWithAnimation() on the stored dialog, not
 * the onClick argument.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final PostLoginCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        PostLoginCallback postLoginCallback = callback;
        this.callback.fragment.loadDashboardData(postLoginCallback.target);
        this.dialog.dismissWithAnimation();
    }

    RetryNetworkErrorListener(PostLoginCallback postLoginCallback, AlertDialogBuilder alertDialogBuilder) {
        this.callback = postLoginCallback;
        this.dialog = alertDialogBuilder;
    }
}
