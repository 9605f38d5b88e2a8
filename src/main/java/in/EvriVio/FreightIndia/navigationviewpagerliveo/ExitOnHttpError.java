/*
 * Cancel-button listener that SaveCallback attaches to its non-200 HTTP error dialog; a click
 * finishes the host activity and its task affinity through finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class ExitOnHttpError
        implements AlertDialogBuilder.DialogButtonListener {


    @Override
    public void onClick(AlertDialogBuilder alertdialogbuilder) {
        callback.host.hostActivity.finishAffinity();
    }

    ExitOnHttpError(SaveCallback save) {
        callback= save;
    }

    final SaveCallback callback;
}
