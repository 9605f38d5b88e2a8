/*
 * Cancel handler for PostLoginCallback's catch-all failure dialog: onClick ignores its argument
 * and calls finishAffinity() on the callback fragment's activity, ending the task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class FinishAppNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final PostLoginCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.fragment.activity.finishAffinity();
    }

    FinishAppNetworkErrorListener(PostLoginCallback postLoginCallback) {
        this.callback = postLoginCallback;
    }
}
