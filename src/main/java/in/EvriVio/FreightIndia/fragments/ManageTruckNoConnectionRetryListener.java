/*
 * Dialog button handler for the no-connection dialog of the truck delete request. It sends the
 * delete request again through the original click listener, then closes the dialog it was given at
 * construction.
 */
package in.EvriVio.FreightIndia.fragments;

import dialog.AlertDialogBuilder;

class ManageTruckNoConnectionRetryListener implements AlertDialogBuilder.DialogButtonListener {

    final ManageTruckResponseCallback responseCallback;
    final AlertDialogBuilder builder;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        responseCallback.clickListener.submitRequest();
        builder.close();
    }

    ManageTruckNoConnectionRetryListener(ManageTruckResponseCallback responseCallback, AlertDialogBuilder builder) {
        this.responseCallback = responseCallback;
        this.builder = builder;
    }
}
