/*
 * Positive-button handler for the credit check's IOException dialog; onClick calls finishAffinity,
 * closing this activity and those below it that share its affinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DashboardFragment$CreditPackageCallback$ExitOnIoError implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$CreditPackageCallback callback;

    DashboardFragment$CreditPackageCallback$ExitOnIoError(DashboardFragment$CreditPackageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.activity.finishAffinity();
    }
}
