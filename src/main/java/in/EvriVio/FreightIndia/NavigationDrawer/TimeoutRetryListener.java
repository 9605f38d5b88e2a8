/*
 * Confirm-button handler for UpdateCallback's connection-timeout dialog. It sends the email
 * verification request again with the callback's stored email and field, then dismisses its dialog
 * with an animation.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import dialog.AlertDialogBuilder;

class TimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final AlertDialogBuilder dialog;
    final UpdateCallback updateCallback;

    TimeoutRetryListener(UpdateCallback updateCallback, AlertDialogBuilder dialog) {
        this.updateCallback = updateCallback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dBuilder) {
        (this.updateCallback.navigationDrawer).requestEmailVerification(this.updateCallback.email, this.updateCallback.emailField);
        this.dialog.dismissWithAnimation();
    }
}
