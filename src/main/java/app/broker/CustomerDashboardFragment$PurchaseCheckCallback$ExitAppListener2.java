package app.broker;

import dialog.AlertDialogBuilder;

/**
 * OK button of the NoConnectionError failure dialog. finishAffinity finishes this activity and all activities
 * below it in the task.
 */
class CustomerDashboardFragment$PurchaseCheckCallback$ExitAppListener2 implements AlertDialogBuilder.DialogButtonListener {
    private final CustomerDashboardFragment$PurchaseCheckCallback callback;

    CustomerDashboardFragment$PurchaseCheckCallback$ExitAppListener2(CustomerDashboardFragment$PurchaseCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
