/*
 * Positive button of the dialog for an IOException upload failure other than a timeout; closes the
 * activity and those below it.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class FinishOnIoListener implements AlertDialogBuilder.DialogButtonListener {
     final DocumentUploadCallback callback;

     FinishOnIoListener(DocumentUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.activity.finishAffinity();
    }
}
