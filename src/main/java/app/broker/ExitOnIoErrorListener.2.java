package app.broker;

import dialog.AlertDialogBuilder;

class ExitOnIoErrorListener implements AlertDialogBuilder.DialogButtonListener {

    final SaveResponseCallback callback;

    ExitOnIoErrorListener(SaveResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder sender) {
        // Closes this activity and those below it in the task sharing its affinity.
        callback.fragment.activity.finishAffinity();
    }
}
