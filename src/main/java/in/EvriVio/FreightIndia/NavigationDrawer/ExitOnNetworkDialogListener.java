/*
 * Alert button listener that calls finishAffinity on the navigationDrawer reached through the
 * stored EwayRegisterCallback's clickListener; the dialog passed to onClick is not used.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import dialog.AlertDialogBuilder;

class ExitOnNetworkDialogListener implements AlertDialogBuilder.DialogButtonListener {
    final EwayRegisterCallback registerCallback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        registerCallback.clickListener.navigationDrawer.finishAffinity();
    }

    ExitOnNetworkDialogListener(EwayRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }
}
