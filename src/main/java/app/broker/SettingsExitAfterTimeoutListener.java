package app.broker;

import dialog.MessageDialog;

/**
 * Positive button of the timeout dialog. Finishes this activity and those below it.
 */
class SettingsExitAfterTimeoutListener implements MessageDialog.DialogButtonListener {
    final SettingsSaveCallback callback;

    SettingsExitAfterTimeoutListener(SettingsSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.fragment.activity.finishAffinity();
    }
}
