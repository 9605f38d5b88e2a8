package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Exit button for a connection timeout. It finishes every activity in the current task.
 */
class TimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {
    final TrackingCallback callback;

    TimeoutExitListener(TrackingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.fragment.activity.finishAffinity();
    }
}
