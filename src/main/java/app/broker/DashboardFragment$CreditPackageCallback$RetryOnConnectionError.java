package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Negative-button handler for the NoConnectionError failure dialog. It reruns fetchLoadStatus with the same
 * mode, then closes the dialog.
 */
class DashboardFragment$CreditPackageCallback$RetryOnConnectionError implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$CreditPackageCallback callback;
    final AlertDialogBuilder dialog;

    DashboardFragment$CreditPackageCallback$RetryOnConnectionError(DashboardFragment$CreditPackageCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.fetchLoadStatus(callback.mode);
        dialog.dismiss();
    }
}
