/*
 * Positive-button action of SettingsSaveCallback's catch-all network error dialog: calls
 * finishAffinity on the fragment's activity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class SettingsExitAfterNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final SettingsSaveCallback callback;

    SettingsExitAfterNetworkErrorListener(SettingsSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        callback.fragment.activity.finishAffinity();
    }
}
