package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

/**
 * Negative button of the dialog for a NoConnectionError failure. Sends the upload again with the arguments kept
 * in the callback, then dismisses the dialog.
 */
class RetryOnNetworkListener implements AlertDialogBuilder.DialogButtonListener {
     final DocumentUploadCallback callback;
     final AlertDialogBuilder dialog;

     RetryOnNetworkListener(DocumentUploadCallback callback,
                                   AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.activity.uploadDocument(this.callback.fileName, this.callback.expiryDate,
                this.callback.documentType, this.callback.extension);
        this.dialog.dismiss();
    }
}
