/*
 * OK action of LoadPostCallback's SocketTimeoutException dialog: it re-sends the same row's
 * request through the click listener, then dismisses the alert given at construction.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class RetryAndDismissOnTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final LoadPostCallback callback;
    final AlertDialogBuilder alert;

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.clickListener.sendPostRequest();
        alert.dismissDialog();
    }

    RetryAndDismissOnTimeoutListener(LoadPostCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }
}
