/*
 * Negative button of the dialog for a SocketTimeoutException upload failure. It resends through
 * uploadDocument with the callback's stored values, then dismisses the dialog this listener was
 * built with.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class RetryOnTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
     final DocumentUploadCallback callback;
     final AlertDialogBuilder dialog;

     RetryOnTimeoutListener(DocumentUploadCallback callback,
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
