package app.broker;

import dialog.AlertDialogBuilder;

/**
 * OK button of the timeout dialog. finishAffinity finishes this activity and every activity below
 * it in the task.
 */
class DashboardFragment2$PurchaseCheckCallback$ExitAppListener implements AlertDialogBuilder.DialogButtonListener {
    private final DashboardFragment2$PurchaseCheckCallback callback;

    DashboardFragment2$PurchaseCheckCallback$ExitAppListener(DashboardFragment2$PurchaseCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
