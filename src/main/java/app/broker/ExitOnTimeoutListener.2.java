package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnTimeoutListener implements AlertDialogBuilder.DialogButtonListener {

    final SaveResponseCallback callback;

    ExitOnTimeoutListener(SaveResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder sender) {
        // Closes this activity and those below it in the task sharing its affinity.
        callback.fragment.activity.finishAffinity();
    }
}
