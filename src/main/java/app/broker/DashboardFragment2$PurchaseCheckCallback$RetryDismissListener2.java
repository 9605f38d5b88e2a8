package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Cancel button of the timeout dialog. It reruns loadSummary with the stored mode, then dismisses
 * the dialog captured at construction.
 */
class DashboardFragment2$PurchaseCheckCallback$RetryDismissListener2 implements AlertDialogBuilder.DialogButtonListener {
    private final DashboardFragment2$PurchaseCheckCallback callback;
    private final AlertDialogBuilder dialog;

    DashboardFragment2$PurchaseCheckCallback$RetryDismissListener2(DashboardFragment2$PurchaseCheckCallback callback,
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
