/*
 * Dialog button action that closes the UpdateCallback's dashboard activity, and the activities
 * below it sharing its affinity, through finishAffinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitAppActionB implements AlertDialogBuilder.DialogButtonListener {

    final UpdateCallback updateCallback;
    ExitAppActionB(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        updateCallback.dashboard.activity.finishAffinity();
    }
}
