/*
 * Negative-button action of SettingsSaveCallback's IOException dialog: calls saveSetting with the
 * original isChecked, so the retry asks for the same value, then dismisses this dialog.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class SettingsRetryAfterIoErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final SettingsSaveCallback callback;
    final AlertDialogBuilder dialog;

    SettingsRetryAfterIoErrorListener(SettingsSaveCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.fragment.saveSetting(callback.isChecked);
        dialog.dismissDialog();
    }
}
