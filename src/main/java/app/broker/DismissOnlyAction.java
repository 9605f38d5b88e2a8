/*
 * Button action for a message dialog that closes the dialog given at construction and does nothing
 * else, whichever dialog instance onClick receives.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DismissOnlyAction implements AlertDialogBuilder.DialogButtonListener {

    final UpdateCallback updateCallback;
    final AlertDialogBuilder messageDialog;

    DismissOnlyAction(UpdateCallback updateCallback, AlertDialogBuilder messageDialog) {
        this.updateCallback = updateCallback;
        this.messageDialog = messageDialog;
    }


    @Override
    public void onClick(AlertDialogBuilder dialog) {
        messageDialog.close();
    }
}
