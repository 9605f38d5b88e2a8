/*
 * Cancel-button handler on RegisterEWayCallback's HTTP error dialog: a click closes the host
 * activity and the activities below it through finishAffinity.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class EWayExitAfterFailureListener implements AlertDialogBuilder.DialogButtonListener {
    final RegisterEWayCallback callback;

    EWayExitAfterFailureListener(RegisterEWayCallback registerEWayCallback) {
        this.callback = registerEWayCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.hostActivity.finishAffinity();
    }
}
