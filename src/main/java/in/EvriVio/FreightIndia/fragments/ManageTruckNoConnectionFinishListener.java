/*
 * Dialog button handler for the no-connection dialog of the truck delete request. It closes the
 * whole ManageTruck task through finishAffinity, reached via the callback's click listener and
 * adapter.
 */
package in.EvriVio.FreightIndia.fragments;

import dialog.AlertDialogBuilder;

class ManageTruckNoConnectionFinishListener implements AlertDialogBuilder.DialogButtonListener {

    final ManageTruckResponseCallback responseCallback;

    ManageTruckNoConnectionFinishListener(ManageTruckResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        responseCallback.clickListener.adapter.manageTruck.activity.finishAffinity();
    }
}
