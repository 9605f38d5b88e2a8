/*
 * Dialog button handler for the I/O-error dialog of the truck delete request. It resends the same
 * request through the original click listener, then closes the dialog held in builder.
 */
package in.EvriVio.FreightIndia.fragments;

import dialog.AlertDialogBuilder;

class ManageTruckIoErrorRetryListener implements AlertDialogBuilder.DialogButtonListener {

    final ManageTruckResponseCallback responseCallback;
    final AlertDialogBuilder builder;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        responseCallback.clickListener.submitRequest();
        builder.close();
    }

    ManageTruckIoErrorRetryListener(ManageTruckResponseCallback responseCallback, AlertDialogBuilder builder) {
        this.responseCallback = responseCallback;
        this.builder = builder;
    }
}
