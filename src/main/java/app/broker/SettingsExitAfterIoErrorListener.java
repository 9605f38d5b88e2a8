package app.broker;

import dialog.MessageDialog;

/**
 * Positive button of the IOException dialog. Finishes this activity and those below it.
 */
class SettingsExitAfterIoErrorListener implements MessageDialog.DialogButtonListener {
    final SettingsSaveCallback callback;

    SettingsExitAfterIoErrorListener(SettingsSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.fragment.activity.finishAffinity();
    }
}
