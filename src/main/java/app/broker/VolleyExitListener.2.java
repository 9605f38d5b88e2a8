package app.broker;

import dialog.AlertDialogBuilder;

/**
 * Exit button for j_2 failures. It finishes every activity in the current task.
 */
class VolleyExitListener implements AlertDialogBuilder.DialogButtonListener {
    final TrackingCallback callback;

    VolleyExitListener(TrackingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.fragment.activity.finishAffinity();
    }
}
