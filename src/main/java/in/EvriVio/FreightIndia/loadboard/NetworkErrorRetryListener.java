/*
 * Handles the negative button of the catch-all network error alert. It resubmits through
 * PostSubmitListener.submitPost, which rebuilds the request from the row's current item and shows
 * the loading dialog, and then closes the alert.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class NetworkErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final PostResponseCallback responseCallback;
    final AlertDialogBuilder alertDialog;


    NetworkErrorRetryListener(PostResponseCallback responseCallback, AlertDialogBuilder alertDialog) {
        this.responseCallback = responseCallback;
        this.alertDialog = alertDialog;
    }


    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        responseCallback.submitListener.submitPost();
        alertDialog.closeDialog();

    }
}
