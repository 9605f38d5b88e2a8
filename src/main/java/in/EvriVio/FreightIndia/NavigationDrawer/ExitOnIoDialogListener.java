/*
 * Alert button listener that, on click, calls finishAffinity on the navigationDrawer held by the
 * stored EwayRegisterCallback's clickListener, without using the dialog argument.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import dialog.AlertDialogBuilder;

class ExitOnIoDialogListener implements AlertDialogBuilder.DialogButtonListener {
    final EwayRegisterCallback registerCallback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        registerCallback.clickListener.navigationDrawer.finishAffinity();
    }

    ExitOnIoDialogListener(EwayRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }
}
