/*
 * Cancel action of LoadPostCallback's SocketTimeoutException dialog: it finishes the adapter's
 * activity and every activity below it in the task.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class ExitAppOnTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final LoadPostCallback callback;

    ExitAppOnTimeoutListener(LoadPostCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.clickListener.adapter.activity.finishAffinity();
    }
}
