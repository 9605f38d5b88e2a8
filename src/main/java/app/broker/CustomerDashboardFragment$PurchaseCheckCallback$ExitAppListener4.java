/*
 * Positive button of the fallback Network Error dialog in PurchaseCheckCallback.onFailure, reached
 * for uncancelled failures that match none of the earlier checks; it calls finishAffinity on the
 * fragment's activity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class CustomerDashboardFragment$PurchaseCheckCallback$ExitAppListener4 implements AlertDialogBuilder.DialogButtonListener {
    private final CustomerDashboardFragment$PurchaseCheckCallback callback;

    CustomerDashboardFragment$PurchaseCheckCallback$ExitAppListener4(CustomerDashboardFragment$PurchaseCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
