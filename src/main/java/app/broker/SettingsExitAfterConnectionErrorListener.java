package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Positive button of the NoConnectionError failure dialog. Finishes this activity and those below it in its
 * task.
 */
class SettingsExitAfterConnectionErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final SettingsSaveCallback callback;

    SettingsExitAfterConnectionErrorListener(SettingsSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.fragment.activity.finishAffinity();
    }
}
