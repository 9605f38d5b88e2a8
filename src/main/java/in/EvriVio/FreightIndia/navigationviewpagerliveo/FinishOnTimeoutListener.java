/*
 * Positive button of the dialog for a SocketTimeoutException upload failure; closes the activity
 * and those below it sharing its affinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class FinishOnTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
     final DocumentUploadCallback callback;

     FinishOnTimeoutListener(DocumentUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.activity.finishAffinity();
    }
}
