/*
 * Cancel handler for the dialog ProfileUpdateCallback shows on a non-200 reply; it calls
 * dismissWithAnimation() on the dialog given at construction and ignores the one passed to
 * onClick.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DismissUpdateErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final ProfileUpdateCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.dialog.dismissWithAnimation();
    }

    DismissUpdateErrorListener(ProfileUpdateCallback profileUpdateCallback, AlertDialogBuilder alertDialogBuilder) {
        this.callback = profileUpdateCallback;
        this.dialog = alertDialogBuilder;
    }
}
