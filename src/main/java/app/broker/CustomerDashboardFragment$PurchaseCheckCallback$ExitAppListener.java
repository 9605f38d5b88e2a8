/*
 * Positive button of the connection-timeout dialog in PurchaseCheckCallback.onFailure;
 * finishAffinity closes the fragment's activity together with the same-affinity activities under
 * it in the task.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class CustomerDashboardFragment$PurchaseCheckCallback$ExitAppListener implements AlertDialogBuilder.DialogButtonListener {
    private final CustomerDashboardFragment$PurchaseCheckCallback callback;

    CustomerDashboardFragment$PurchaseCheckCallback$ExitAppListener(CustomerDashboardFragment$PurchaseCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
