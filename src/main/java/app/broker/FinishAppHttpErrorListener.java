/*
 * Cancel handler for PostLoginCallback's non-200 dialog: onClick ignores its argument and calls
 * finishAffinity() on the callback fragment's activity, ending the app's task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class FinishAppHttpErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final PostLoginCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.fragment.activity.finishAffinity();
    }

    FinishAppHttpErrorListener(PostLoginCallback postLoginCallback) {
        this.callback = postLoginCallback;
    }
}
