/*
 * OK-button listener for the generic network-error alert in AuthResponseHandler; it finishes the
 * activity stack through the handler's fragment.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnGenericError implements AlertDialogBuilder.DialogButtonListener {

    ExitOnGenericError(AuthResponseHandler handler) {
        this.handler = handler;
    }

    AuthResponseHandler handler;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        handler.fragment.activity.finishAffinity();
    }
}
