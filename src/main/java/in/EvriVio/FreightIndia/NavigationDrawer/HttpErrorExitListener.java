/*
 * Cancel-button handler for the HTTP error dialog that UpdateCallback shows; it calls
 * finishAffinity on the drawer, closing it and the activities beneath it.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import dialog.AlertDialogBuilder;

class HttpErrorExitListener implements AlertDialogBuilder.DialogButtonListener {
    final UpdateCallback updateCallback;

    HttpErrorExitListener(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dBuilder) {
        this.updateCallback.navigationDrawer.finishAffinity();
    }
}
