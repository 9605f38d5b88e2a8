/*
 * Alert button listener that finishes the activity stack, reaching the activity through the
 * UpdateCallback's fragment field.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnTimeoutDialog implements AlertDialogBuilder.DialogButtonListener {

    UpdateCallback callback;

    ExitOnTimeoutDialog(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        callback.fragment.activity.finishAffinity();
    }
}
