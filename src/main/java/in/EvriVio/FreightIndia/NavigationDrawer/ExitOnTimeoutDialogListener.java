/*
 * Alert button listener whose click calls finishAffinity on the navigationDrawer reached through
 * the stored EwayRegisterCallback's clickListener, ignoring the dialog it receives.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import dialog.AlertDialogBuilder;

class ExitOnTimeoutDialogListener implements AlertDialogBuilder.DialogButtonListener {
    final EwayRegisterCallback registerCallback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        registerCallback.clickListener.navigationDrawer.finishAffinity();
    }

    ExitOnTimeoutDialogListener(EwayRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }
}
