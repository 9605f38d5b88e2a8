/*
 * Alert button listener that calls finishAffinity on the navigationDrawer reached through the
 * stored EwayRegisterCallback's clickListener, ignoring the dialog passed to onClick.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import dialog.AlertDialogBuilder;

class ExitDialogListener implements AlertDialogBuilder.DialogButtonListener {
    final EwayRegisterCallback registerCallback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        registerCallback.clickListener.navigationDrawer.finishAffinity();
    }

    ExitDialogListener(EwayRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }
}
