/*
 * Cancel handler for ProfileUpdateCallback's catch-all failure dialog: onClick ignores its
 * argument and calls finishAffinity() on the callback fragment's activity, ending the task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class FinishAppUpdateNetworkListener implements AlertDialogBuilder.DialogButtonListener {
    final ProfileUpdateCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.fragment.activity.finishAffinity();
    }

    FinishAppUpdateNetworkListener(ProfileUpdateCallback profileUpdateCallback) {
        this.callback = profileUpdateCallback;
    }
}
