/*
 * Alert button listener that calls finishAffinity on the activity it reaches through the
 * UpdateCallback's fragment, closing the activity stack.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnConnectionDialog implements AlertDialogBuilder.DialogButtonListener {

    UpdateCallback callback;

    ExitOnConnectionDialog(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
