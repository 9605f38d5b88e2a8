package app.broker;

import dialog.MessageDialog;

/**
 * Positive button of the j_2 failure dialog. Finishes this activity and those below it in its
 * task.
 */
class SettingsExitAfterConnectionErrorListener implements MessageDialog.DialogButtonListener {
    final SettingsSaveCallback callback;

    SettingsExitAfterConnectionErrorListener(SettingsSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.fragment.activity.finishAffinity();
    }
}
