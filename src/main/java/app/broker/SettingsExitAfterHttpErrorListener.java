package app.broker;

import dialog.MessageDialog;

/**
 * Positive button of the HTTP-error dialog. Finishes this activity and those below it in its task.
 */
class SettingsExitAfterHttpErrorListener implements MessageDialog.DialogButtonListener {
    final SettingsSaveCallback callback;

    SettingsExitAfterHttpErrorListener(SettingsSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.fragment.activity.finishAffinity();
    }
}
