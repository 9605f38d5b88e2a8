package app.broker;

import dialog.MessageDialog;

class SettingsRetryAfterIoErrorListener implements MessageDialog.DialogButtonListener {
    final SettingsSaveCallback callback;
    final MessageDialog dialog;

    SettingsRetryAfterIoErrorListener(SettingsSaveCallback callback, MessageDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(MessageDialog clickedDialog) {
        // Resends the value from the failed request, then dismisses this dialog. Another failure
        // opens a new one.
        callback.fragment.saveSetting(callback.isChecked);
        dialog.dismissDialog();
    }
}
