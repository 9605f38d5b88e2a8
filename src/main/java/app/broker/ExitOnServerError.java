/*
 * OK-button listener for the non-200 reply alert in AuthResponseHandler; it finishes the activity
 * stack through the handler's fragment.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnServerError implements AlertDialogBuilder.DialogButtonListener {


    ExitOnServerError(AuthResponseHandler handler) {
        this.handler = handler;
    }
    AuthResponseHandler handler;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        handler.fragment.activity.finishAffinity();
    }
}
