/*
 * OK-button listener for the I/O-failure alert in AuthResponseHandler; it finishes the activity
 * stack through the handler's fragment.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnIoError implements AlertDialogBuilder.DialogButtonListener {

    ExitOnIoError(AuthResponseHandler handler) {
        this.handler = handler;
    }

    AuthResponseHandler handler;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        handler.fragment.activity.finishAffinity();
    }
}
