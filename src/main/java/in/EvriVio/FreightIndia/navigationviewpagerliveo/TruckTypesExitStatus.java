/*
 * When its button is tapped, calls finishAffinity on the truck-type callback's host activity,
 * ending it and the activities beneath it.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class TruckTypesExitStatus implements AlertDialogBuilder.DialogButtonListener {
    final TruckTypesCallback parent;
    TruckTypesExitStatus(TruckTypesCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(AlertDialogBuilder builder) {
        parent.host.hostActivity.finishAffinity();
    }
}
