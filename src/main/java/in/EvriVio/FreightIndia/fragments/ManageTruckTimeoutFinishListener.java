/*
 * Dialog button handler for the connection-timeout dialog of the truck delete request. It closes
 * the whole ManageTruck task through finishAffinity, reached via the callback chain.
 */
package in.EvriVio.FreightIndia.fragments;

import dialog.AlertDialogBuilder;

class ManageTruckTimeoutFinishListener implements AlertDialogBuilder.DialogButtonListener {

    final ManageTruckResponseCallback responseCallback;

    ManageTruckTimeoutFinishListener(ManageTruckResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        responseCallback.clickListener.adapter.manageTruck.activity.finishAffinity();
    }
}
