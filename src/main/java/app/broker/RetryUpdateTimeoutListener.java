/*
 * Confirm handler for ProfileUpdateCallback's timeout dialog: it calls sendVerificationEmail again
 * with the failed callback's email and edit field, then runs dismissWithAnimation() on the stored
 * dialog, not the onClick argument.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryUpdateTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final ProfileUpdateCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        ProfileUpdateCallback profileUpdateCallback = callback;
        this.callback.fragment.sendVerificationEmail(profileUpdateCallback.email, profileUpdateCallback.emailField);
        this.dialog.dismissWithAnimation();
    }

    RetryUpdateTimeoutListener(ProfileUpdateCallback profileUpdateCallback, AlertDialogBuilder alertDialogBuilder) {
        this.callback = profileUpdateCallback;
        this.dialog = alertDialogBuilder;
    }
}
