/*
 * Positive button of the non-200 response dialog in PurchaseCheckCallback.onResponse; unlike the
 * failure dialogs it calls finish, so only the fragment's activity closes and the rest of the task
 * stays.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class CustomerDashboardFragment$PurchaseCheckCallback$FinishActivityListener implements AlertDialogBuilder.DialogButtonListener {
    private final CustomerDashboardFragment$PurchaseCheckCallback callback;

    CustomerDashboardFragment$PurchaseCheckCallback$FinishActivityListener(CustomerDashboardFragment$PurchaseCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finish();
    }
}
