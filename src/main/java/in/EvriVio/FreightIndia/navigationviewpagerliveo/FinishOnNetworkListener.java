package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

/**
 * Positive button of the dialog for a NoConnectionError failure. Closes this activity and every activity below
 * it.
 */
class FinishOnNetworkListener implements AlertDialogBuilder.DialogButtonListener {
     final DocumentUploadCallback callback;

     FinishOnNetworkListener(DocumentUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        this.callback.activity.finishAffinity();
    }
}
