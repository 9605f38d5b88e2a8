/*
 * Positive button of the dialog for an unclassified upload failure; finishAffinity closes the
 * activity and those below it sharing its affinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class FinishOnErrorListener implements AlertDialogBuilder.DialogButtonListener {
     final DocumentUploadCallback callback;

     FinishOnErrorListener(DocumentUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.activity.finishAffinity();
    }
}
