/*
 * Cancel-button listener for SaveCallback's NoConnectionError dialog; a click ignores the dialog
 * argument and finishes the host activity together with its task affinity through finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class ExitOnInternetError
        implements AlertDialogBuilder.DialogButtonListener {


    @Override
    public void onClick(AlertDialogBuilder alertdialogbuilder) {
        callback.host.hostActivity.finishAffinity();
    }

    ExitOnInternetError(SaveCallback save) {
        callback= save;
    }

    final SaveCallback callback;
}
