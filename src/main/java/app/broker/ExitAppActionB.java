package app.broker;

import dialog.MessageDialog;

/**
 * Finishes the dashboard's activity and those below it in the task.
 */
class ExitAppActionB implements MessageDialog.DialogButtonListener {

    final UpdateCallback updateCallback;
    ExitAppActionB(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        updateCallback.dashboard.activity.finishAffinity();
    }
}
