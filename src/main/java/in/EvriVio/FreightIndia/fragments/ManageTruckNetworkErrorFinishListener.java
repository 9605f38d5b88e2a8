/*
 * Dialog button handler for the generic network-error dialog of the truck delete request. It
 * closes the whole ManageTruck task through finishAffinity, reached via the callback's click
 * listener and adapter.
 */
package in.EvriVio.FreightIndia.fragments;

import dialog.AlertDialogBuilder;

class ManageTruckNetworkErrorFinishListener implements AlertDialogBuilder.DialogButtonListener {

    final ManageTruckResponseCallback responseCallback;

    ManageTruckNetworkErrorFinishListener(ManageTruckResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        responseCallback.clickListener.adapter.manageTruck.activity.finishAffinity();
    }
}
