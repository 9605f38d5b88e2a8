/*
 * Positive-button action of SettingsSaveCallback's Connection Timeout dialog: calls finishAffinity
 * on the settings fragment's activity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class SettingsExitAfterTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final SettingsSaveCallback callback;

    SettingsExitAfterTimeoutListener(SettingsSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.fragment.activity.finishAffinity();
    }
}
