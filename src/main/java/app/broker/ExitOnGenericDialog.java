/*
 * Alert button listener that finishes the activity stack, reaching the activity through the
 * UpdateCallback's fragment on every click.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnGenericDialog implements AlertDialogBuilder.DialogButtonListener {

    UpdateCallback callback;

    ExitOnGenericDialog(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        callback.fragment.activity.finishAffinity();
    }
}
