package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Cancel button of the NoConnectionError failure dialog. It reruns loadSummary with the stored mode, then
 * dismisses the dialog captured at construction.
 */
class CustomerDashboardFragment$PurchaseCheckCallback$RetryDismissListener3 implements AlertDialogBuilder.DialogButtonListener {
    private final CustomerDashboardFragment$PurchaseCheckCallback callback;
    private final AlertDialogBuilder dialog;

    CustomerDashboardFragment$PurchaseCheckCallback$RetryDismissListener3(CustomerDashboardFragment$PurchaseCheckCallback callback,
                                                                   AlertDialogBuilder alertDialog) {
        this.callback = callback;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.loadSummary(callback.mode);
        this.dialog.dismiss();
    }
}
