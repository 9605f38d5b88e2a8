/*
 * Cancel handler for ProfileUpdateCallback's NoConnectionError dialog: onClick ignores its
 * argument and calls finishAffinity() on the callback fragment's activity, ending the app's task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class FinishAppUpdateVolleyListener implements AlertDialogBuilder.DialogButtonListener {
    final ProfileUpdateCallback callback;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.fragment.activity.finishAffinity();
    }

    FinishAppUpdateVolleyListener(ProfileUpdateCallback profileUpdateCallback) {
        this.callback = profileUpdateCallback;
    }
}
