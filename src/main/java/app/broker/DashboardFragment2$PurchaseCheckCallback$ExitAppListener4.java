package app.broker;

import dialog.AlertDialogBuilder;

/**
 * OK button of the catch-all error dialog. finishAffinity finishes this activity and all
 * activities below it in the task.
 */
class DashboardFragment2$PurchaseCheckCallback$ExitAppListener4 implements AlertDialogBuilder.DialogButtonListener {
    private final DashboardFragment2$PurchaseCheckCallback callback;

    DashboardFragment2$PurchaseCheckCallback$ExitAppListener4(DashboardFragment2$PurchaseCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
