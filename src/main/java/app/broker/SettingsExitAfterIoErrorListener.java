/*
 * Positive-button action of SettingsSaveCallback's IOException dialog: calls finishAffinity on the
 * settings fragment's activity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class SettingsExitAfterIoErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final SettingsSaveCallback callback;

    SettingsExitAfterIoErrorListener(SettingsSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.fragment.activity.finishAffinity();
    }
}
