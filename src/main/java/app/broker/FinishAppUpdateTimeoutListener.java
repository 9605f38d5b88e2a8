/*
 * Cancel handler for ProfileUpdateCallback's connection-timeout dialog: onClick ignores its
 * argument and calls finishAffinity() on the callback fragment's activity, ending the app's task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class FinishAppUpdateTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final ProfileUpdateCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.fragment.activity.finishAffinity();
    }

    FinishAppUpdateTimeoutListener(ProfileUpdateCallback profileUpdateCallback) {
        this.callback = profileUpdateCallback;
    }
}
