/*
 * Negative-button handler for the email update's dialog for any other failure. It calls
 * resendVerificationEmail with the callback's value and field, then dismisses the dialog passed in
 * at construction.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DashboardFragment$UpdateCallback$VerifyRetryActionA implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$UpdateCallback callback;
    final AlertDialogBuilder dialog;

    DashboardFragment$UpdateCallback$VerifyRetryActionA(DashboardFragment$UpdateCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.resendVerificationEmail(callback.value, callback.field);
        dialog.dismiss();
    }
}
