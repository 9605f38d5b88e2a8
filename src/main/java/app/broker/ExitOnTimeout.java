/*
 * OK-button listener for the timeout alert in AuthResponseHandler; it finishes the activity stack
 * through the handler's fragment.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnTimeout implements AlertDialogBuilder.DialogButtonListener {


    ExitOnTimeout(AuthResponseHandler handler) {
        this.handler = handler;
    }

    AuthResponseHandler handler;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        handler.fragment.activity.finishAffinity();
    }
}
