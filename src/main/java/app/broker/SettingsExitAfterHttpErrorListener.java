/*
 * Positive-button action of SettingsSaveCallback's non-200 HTTP dialog: calls finishAffinity on
 * the settings fragment's activity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class SettingsExitAfterHttpErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final SettingsSaveCallback callback;

    SettingsExitAfterHttpErrorListener(SettingsSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.fragment.activity.finishAffinity();
    }
}
