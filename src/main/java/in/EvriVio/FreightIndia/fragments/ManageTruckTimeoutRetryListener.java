/*
 * Dialog button handler for the connection-timeout dialog of the truck delete request. It resends
 * the same request through the original click listener, then closes the dialog held in builder.
 */
package in.EvriVio.FreightIndia.fragments;

import dialog.AlertDialogBuilder;

class ManageTruckTimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {

    final ManageTruckResponseCallback responseCallback;
    final AlertDialogBuilder builder;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        responseCallback.clickListener.submitRequest();
        builder.close();
    }

    ManageTruckTimeoutRetryListener(ManageTruckResponseCallback responseCallback, AlertDialogBuilder builder) {
        this.responseCallback = responseCallback;
        this.builder = builder;
    }
}
