package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Positive-button handler for the NoConnectionError failure dialog. finishAffinity closes this activity and the
 * ones below it that share its affinity.
 */
class DashboardFragment$UpdateCallback$ExitAppActionB implements AlertDialogBuilder.DialogButtonListener {
    final DashboardFragment$UpdateCallback callback;

    DashboardFragment$UpdateCallback$ExitAppActionB(DashboardFragment$UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder ignored) {
        callback.fragment.activity.finishAffinity();
    }
}
