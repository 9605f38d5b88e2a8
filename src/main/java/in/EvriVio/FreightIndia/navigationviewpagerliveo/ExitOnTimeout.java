/*
 * Cancel-button listener for SaveCallback's SocketTimeoutException dialog; a click finishes the
 * host activity and its whole task affinity through finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class ExitOnTimeout
        implements AlertDialogBuilder.DialogButtonListener {


    @Override
    public void onClick(AlertDialogBuilder alertdialogbuilder) {
        callback.host.hostActivity.finishAffinity();
    }

    ExitOnTimeout(SaveCallback save) {
        callback= save;
    }

    final SaveCallback callback;
}
