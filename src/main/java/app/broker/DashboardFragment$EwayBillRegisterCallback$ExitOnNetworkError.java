/*
 * Positive-button handler for the E-Way Bill registration's dialog for any other failure; onClick
 * calls finishAffinity, closing this activity and those below it that share its affinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DashboardFragment$EwayBillRegisterCallback$ExitOnNetworkError implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$EwayBillRegisterCallback callback;

    DashboardFragment$EwayBillRegisterCallback$ExitOnNetworkError(DashboardFragment$EwayBillRegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.activity.finishAffinity();
    }
}
