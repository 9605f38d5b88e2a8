/*
 * Positive-button handler for the email update's IOException dialog; it calls finishAffinity on
 * the fragment's activity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DashboardFragment$UpdateCallback$ExitAppActionC implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$UpdateCallback callback;

    DashboardFragment$UpdateCallback$ExitAppActionC(DashboardFragment$UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.activity.finishAffinity();
    }
}
