/*
 * Cancel handler for ProfileUpdateCallback's IOException dialog: onClick ignores its argument and
 * calls finishAffinity() on the callback fragment's activity, ending the app's task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class FinishAppUpdateIoListener implements AlertDialogBuilder.DialogButtonListener {
    final ProfileUpdateCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.fragment.activity.finishAffinity();
    }

    FinishAppUpdateIoListener(ProfileUpdateCallback profileUpdateCallback) {
        this.callback = profileUpdateCallback;
    }
}
