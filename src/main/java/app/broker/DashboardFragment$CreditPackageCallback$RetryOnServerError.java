/*
 * Negative-button handler for the credit check's non-200 dialog. It reruns fetchLoadStatus with
 * the callback's mode, then dismisses the dialog passed in at construction, not the onClick
 * argument.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DashboardFragment$CreditPackageCallback$RetryOnServerError implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$CreditPackageCallback callback;
    final AlertDialogBuilder dialog;

    DashboardFragment$CreditPackageCallback$RetryOnServerError(DashboardFragment$CreditPackageCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.fetchLoadStatus(callback.mode);
        dialog.dismiss();
    }
}
