/*
 * Dialog button handler for the server-error dialog shown when the truck delete reply is not 200.
 * It closes the whole ManageTruck task through finishAffinity.
 */
package in.EvriVio.FreightIndia.fragments;

import dialog.AlertDialogBuilder;

class ManageTruckServerErrorFinishListener implements AlertDialogBuilder.DialogButtonListener {

    final ManageTruckResponseCallback responseCallback;

    ManageTruckServerErrorFinishListener(ManageTruckResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        responseCallback.clickListener.adapter.manageTruck.activity.finishAffinity();
    }
}
