/*
 * OK-button listener for the no-connection alert in AuthResponseHandler.onFailure; it finishes the
 * activity stack through the handler's fragment.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnConnectionError implements AlertDialogBuilder.DialogButtonListener {

    ExitOnConnectionError(AuthResponseHandler handler) {
        this.handler = handler;
    }

    AuthResponseHandler handler;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        handler.fragment.activity.finishAffinity();
    }
}
