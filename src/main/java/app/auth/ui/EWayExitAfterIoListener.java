/*
 * Cancel-button handler on RegisterEWayCallback's IOException dialog: a click closes the host
 * activity and the activities below it through finishAffinity.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class EWayExitAfterIoListener implements AlertDialogBuilder.DialogButtonListener {
    final RegisterEWayCallback callback;

    EWayExitAfterIoListener(RegisterEWayCallback registerEWayCallback) {
        this.callback = registerEWayCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.hostActivity.finishAffinity();
    }
}
