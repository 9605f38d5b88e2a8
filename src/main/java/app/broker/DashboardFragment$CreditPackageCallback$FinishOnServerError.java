/*
 * Positive-button handler for the credit check's non-200 dialog; finish closes only this activity,
 * unlike the failure dialogs, which call finishAffinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DashboardFragment$CreditPackageCallback$FinishOnServerError implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$CreditPackageCallback callback;

    DashboardFragment$CreditPackageCallback$FinishOnServerError(DashboardFragment$CreditPackageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.activity.finish();
    }
}
