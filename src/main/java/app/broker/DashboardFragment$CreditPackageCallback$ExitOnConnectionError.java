package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Positive-button handler for the NoConnectionError failure dialog. finishAffinity closes this activity and the
 * ones below it sharing its affinity.
 */
class DashboardFragment$CreditPackageCallback$ExitOnConnectionError implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$CreditPackageCallback callback;

    DashboardFragment$CreditPackageCallback$ExitOnConnectionError(DashboardFragment$CreditPackageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.activity.finishAffinity();
    }
}
