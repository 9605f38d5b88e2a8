package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

/**
 * Confirm handler for the connection alert. It reposts the stored text, then closes the alert it
 * was built with.
 */
class RetryInternetError
        implements AlertDialogBuilder.DialogButtonListener {

    final AlertDialogBuilder dialog;


    @Override
    public void onClick(AlertDialogBuilder alertdialogbuilder) {
        callback.this$0.postFullLoad(callback.text);
        dialog.closeDialog();
    }

    RetryInternetError(SaveCallback save, AlertDialogBuilder alert) {

        callback = save;
        dialog = alert;
    }

    final SaveCallback callback;
}
