package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Negative-button handler for the NoConnectionError failure dialog. It resends the registration with the same
 * three values, then closes the dialog.
 */
class DashboardFragment$EwayBillRegisterCallback$RetryOnConnectionError implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$EwayBillRegisterCallback callback;
    final AlertDialogBuilder dialog;

    DashboardFragment$EwayBillRegisterCallback$RetryOnConnectionError(DashboardFragment$EwayBillRegisterCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.registerEWayUser(callback.firstValue, callback.secondValue, callback.thirdValue);
        dialog.dismiss();
    }
}
