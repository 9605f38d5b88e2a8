/*
 * Positive-button handler for the email update's non-200 dialog; it only dismisses the dialog
 * given at construction and leaves the activity open.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DashboardFragment$UpdateCallback$DismissOnlyAction implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$UpdateCallback callback;
    final AlertDialogBuilder dialog;

    DashboardFragment$UpdateCallback$DismissOnlyAction(DashboardFragment$UpdateCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        dialog.dismiss();
    }
}
