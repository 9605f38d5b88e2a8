package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Positive-button handler for the NoConnectionError failure dialog. finishAffinity closes this activity and the
 * ones below it that share its affinity.
 */
class DashboardFragment$EwayBillRegisterCallback$ExitOnConnectionError implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$EwayBillRegisterCallback callback;

    DashboardFragment$EwayBillRegisterCallback$ExitOnConnectionError(DashboardFragment$EwayBillRegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.activity.finishAffinity();
    }
}
