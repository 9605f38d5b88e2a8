/*
 * Alert button listener that finishes the activity stack, reaching the activity through the
 * UpdateCallback's fragment field.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnIoDialog implements AlertDialogBuilder.DialogButtonListener {

    UpdateCallback callback;

    ExitOnIoDialog(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
