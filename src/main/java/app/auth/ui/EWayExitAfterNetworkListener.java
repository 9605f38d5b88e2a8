/*
 * Cancel-button handler on RegisterEWayCallback's catch-all error dialog: a click closes the host
 * activity and the activities below it through finishAffinity.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class EWayExitAfterNetworkListener implements AlertDialogBuilder.DialogButtonListener {
    final RegisterEWayCallback callback;

    EWayExitAfterNetworkListener(RegisterEWayCallback registerEWayCallback) {
        this.callback = registerEWayCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.hostActivity.finishAffinity();
    }
}
