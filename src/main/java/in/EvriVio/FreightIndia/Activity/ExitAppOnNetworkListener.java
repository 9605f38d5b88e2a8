/*
 * Cancel action of LoadPostCallback's dialog for other, uncancelled failures: it finishes the
 * adapter's activity together with the rest of its task.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class ExitAppOnNetworkListener implements AlertDialogBuilder.DialogButtonListener {
    final LoadPostCallback callback;

    ExitAppOnNetworkListener(LoadPostCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.clickListener.adapter.activity.finishAffinity();
    }
}
