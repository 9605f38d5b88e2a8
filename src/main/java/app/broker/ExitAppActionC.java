/*
 * Dialog button action that ends the UpdateCallback's dashboard activity and the same-affinity
 * activities under it by calling finishAffinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ExitAppActionC implements AlertDialogBuilder.DialogButtonListener {

    final UpdateCallback updateCallback;
    ExitAppActionC(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        updateCallback.dashboard.activity.finishAffinity();
    }
}
