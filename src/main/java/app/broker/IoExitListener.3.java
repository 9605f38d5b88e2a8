package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Exit button for other I/O failures. It finishes every activity in the task.
 */
class IoExitListener implements AlertDialogBuilder.DialogButtonListener {
    final TrackingCallback callback;

    IoExitListener(TrackingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.fragment.activity.finishAffinity();
    }
}
