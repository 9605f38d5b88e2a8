/*
 * Confirm-button listener for SaveCallback's NoConnectionError dialog: a click repeats
 * host.postFullLoad with the callback's saved text, then closes the dialog given at construction.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class RetryInternetError
        implements AlertDialogBuilder.DialogButtonListener {

    final AlertDialogBuilder dialog;


    @Override
    public void onClick(AlertDialogBuilder alertdialogbuilder) {
        callback.host.postFullLoad(callback.text);
        dialog.closeDialog();
    }

    RetryInternetError(SaveCallback save, AlertDialogBuilder alert) {

        callback = save;
        dialog = alert;
    }

    final SaveCallback callback;
}
