/*
 * Confirm handler for ProfileUpdateCallback's IOException dialog: it calls sendVerificationEmail
 * again with the failed callback's email and edit field, then runs dismissWithAnimation() on the
 * stored dialog, not the argument.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryUpdateIoListener implements AlertDialogBuilder.DialogButtonListener {
    final ProfileUpdateCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        ProfileUpdateCallback profileUpdateCallback = callback;
        this.callback.fragment.sendVerificationEmail(profileUpdateCallback.email, profileUpdateCallback.emailField);
        this.dialog.dismissWithAnimation();
    }

    RetryUpdateIoListener(ProfileUpdateCallback profileUpdateCallback, AlertDialogBuilder alertDialogBuilder) {
        this.callback = profileUpdateCallback;
        this.dialog = alertDialogBuilder;
    }
}
