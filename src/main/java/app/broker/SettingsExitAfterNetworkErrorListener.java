package app.broker;

import dialog.MessageDialog;

/**
 * Positive button of the generic network-error dialog. Finishes this activity and those below it
 * in its task.
 */
class SettingsExitAfterNetworkErrorListener implements MessageDialog.DialogButtonListener {
    final SettingsSaveCallback callback;

    SettingsExitAfterNetworkErrorListener(SettingsSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        callback.fragment.activity.finishAffinity();
    }
}
