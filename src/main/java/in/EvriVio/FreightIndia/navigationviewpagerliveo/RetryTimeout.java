/*
 * Confirm-button listener for SaveCallback's SocketTimeoutException dialog: a click calls
 * host.postFullLoad again with the callback's text, then closes the dialog passed in.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class RetryTimeout
        implements AlertDialogBuilder.DialogButtonListener {

    final AlertDialogBuilder dialog;


    @Override
    public void onClick(AlertDialogBuilder alertdialogbuilder) {
        callback.host.postFullLoad(callback.text);
        dialog.closeDialog();
    }

    RetryTimeout(SaveCallback save, AlertDialogBuilder alert) {

        callback = save;
        dialog = alert;
    }

    final SaveCallback callback;
}
