package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Negative-button handler for the NoConnectionError failure dialog. It closes the dialog it was built with; the
 * argument to onAction is not used.
 */
class DashboardFragment$UpdateCallback$VerifyRetryActionD implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$UpdateCallback callback;
    final AlertDialogBuilder dialog;

    DashboardFragment$UpdateCallback$VerifyRetryActionD(DashboardFragment$UpdateCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.resendVerificationEmail(callback.value, callback.field);
        dialog.dismiss();
    }
}
