/*
 * Cancel handler for PostLoginCallback's NoConnectionError dialog: onClick ignores its argument
 * and calls finishAffinity() on the callback fragment's activity, ending the task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class FinishAppVolleyErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final PostLoginCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.fragment.activity.finishAffinity();
    }

    FinishAppVolleyErrorListener(PostLoginCallback postLoginCallback) {
        this.callback = postLoginCallback;
    }
}
