package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

/**
 * OK button of the NoConnectionError failure dialog: resends the same row's request, then dismisses the dialog.
 */
class RetryAndDismissOnConnectionListener implements AlertDialogBuilder.DialogButtonListener {
    final LoadPostCallback callback;
    final AlertDialogBuilder alert;

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.clickListener.sendPostRequest();
        alert.dismissDialog();
    }

    RetryAndDismissOnConnectionListener(LoadPostCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }
}
