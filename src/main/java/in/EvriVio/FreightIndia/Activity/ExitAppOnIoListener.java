/*
 * Cancel action of LoadPostCallback's IOException dialog: it finishes the adapter's activity and
 * every activity below it in the same task.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class ExitAppOnIoListener implements AlertDialogBuilder.DialogButtonListener {
    final LoadPostCallback callback;

    ExitAppOnIoListener(LoadPostCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.clickListener.adapter.activity.finishAffinity();
    }
}
