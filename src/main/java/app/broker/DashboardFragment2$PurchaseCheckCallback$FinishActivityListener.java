package app.broker;

import dialog.AlertDialogBuilder;

/**
 * OK button of the non-200 dialog. It finishes only the current activity, unlike the failure
 * dialogs, which finish the whole task.
 */
class DashboardFragment2$PurchaseCheckCallback$FinishActivityListener implements AlertDialogBuilder.DialogButtonListener {
    private final DashboardFragment2$PurchaseCheckCallback callback;

    DashboardFragment2$PurchaseCheckCallback$FinishActivityListener(DashboardFragment2$PurchaseCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finish();
    }
}
