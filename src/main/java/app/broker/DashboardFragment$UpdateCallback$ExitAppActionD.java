/*
 * Positive-button handler for the email update's dialog for any other failure; it calls
 * finishAffinity on the fragment's activity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DashboardFragment$UpdateCallback$ExitAppActionD implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$UpdateCallback callback;

    DashboardFragment$UpdateCallback$ExitAppActionD(DashboardFragment$UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.activity.finishAffinity();
    }
}
