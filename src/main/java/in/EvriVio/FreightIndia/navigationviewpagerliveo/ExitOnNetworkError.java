/*
 * Cancel-button listener for SaveCallback's catch-all failure dialog; a click ends the host
 * activity and its task affinity by calling finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class ExitOnNetworkError
        implements AlertDialogBuilder.DialogButtonListener {


    @Override
    public void onClick(AlertDialogBuilder alertdialogbuilder) {
        callback.host.hostActivity.finishAffinity();
    }

    ExitOnNetworkError(SaveCallback save) {
        callback= save;
    }

    final SaveCallback callback;
}
