/*
 * Dialog button handler for the I/O-error dialog of the truck delete request. It reaches the
 * ManageTruck activity through the callback, its click listener and the adapter, then closes the
 * whole task with finishAffinity.
 */
package in.EvriVio.FreightIndia.fragments;

import dialog.AlertDialogBuilder;

class ManageTruckIoErrorFinishListener implements AlertDialogBuilder.DialogButtonListener {

    final ManageTruckResponseCallback responseCallback;

    ManageTruckIoErrorFinishListener(ManageTruckResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        responseCallback.clickListener.adapter.manageTruck.activity.finishAffinity();
    }
}
