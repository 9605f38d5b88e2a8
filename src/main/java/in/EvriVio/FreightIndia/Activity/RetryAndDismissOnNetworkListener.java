/*
 * OK action of LoadPostCallback's dialog for other, uncancelled failures: it re-sends the same
 * row's request through the click listener, then dismisses the stored alert.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class RetryAndDismissOnNetworkListener implements AlertDialogBuilder.DialogButtonListener {
    final LoadPostCallback callback;
    final AlertDialogBuilder alert;

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.clickListener.sendPostRequest();
        alert.dismissDialog();
    }

    RetryAndDismissOnNetworkListener(LoadPostCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }
}
