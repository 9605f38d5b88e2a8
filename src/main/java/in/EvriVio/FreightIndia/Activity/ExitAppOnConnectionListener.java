package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

/**
 * Cancel button of the NoConnectionError failure dialog: closes every activity in the task.
 */
class ExitAppOnConnectionListener implements AlertDialogBuilder.DialogButtonListener {
    final LoadPostCallback callback;

    ExitAppOnConnectionListener(LoadPostCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.clickListener.adapter.activity.finishAffinity();
    }
}
