/*
 * Handles the negative button of the connection-timeout alert. It resubmits the accept request for
 * the same row through PostSubmitListener.submitPost, and then closes the alert passed in at
 * construction.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class TimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {
    final PostResponseCallback responseCallback;
    final AlertDialogBuilder alertDialog;


    TimeoutRetryListener(PostResponseCallback responseCallback, AlertDialogBuilder alertDialog) {
        this.responseCallback = responseCallback;
        this.alertDialog = alertDialog;
    }


    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        responseCallback.submitListener.submitPost();
        alertDialog.closeDialog();

    }
}
