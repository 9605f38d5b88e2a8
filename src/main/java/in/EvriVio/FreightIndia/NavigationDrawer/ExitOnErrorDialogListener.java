/*
 * Alert button listener that calls finishAffinity on the navigationDrawer reached through the
 * stored EwayRegisterCallback's clickListener; the clicked dialog argument is unused.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import dialog.AlertDialogBuilder;

class ExitOnErrorDialogListener implements AlertDialogBuilder.DialogButtonListener {
    final EwayRegisterCallback registerCallback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        registerCallback.clickListener.navigationDrawer.finishAffinity();
    }

    ExitOnErrorDialogListener(EwayRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }
}
