package app.broker;

import dialog.MessageDialog;

/**
 * Closes only the dialog given at construction, not the argument. No request is sent.
 */
class DismissOnlyAction implements MessageDialog.DialogButtonListener {

    final UpdateCallback updateCallback;
    final MessageDialog messageDialog;

    DismissOnlyAction(UpdateCallback updateCallback, MessageDialog messageDialog) {
        this.updateCallback = updateCallback;
        this.messageDialog = messageDialog;
    }


    @Override
    public void onAction(MessageDialog dialog) {
        messageDialog.close();
    }
}
