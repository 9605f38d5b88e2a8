/*
 * Alert button listener that passes the stored callback's username, password and gstNumber to
 * clickListener.registerEwayCompany. It then dismisses the alert saved at construction, not the
 * onClick parameter.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import dialog.AlertDialogBuilder;

class RetryOnIoDialogListener implements AlertDialogBuilder.DialogButtonListener {
    final EwayRegisterCallback registerCallback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        registerCallback.clickListener.registerEwayCompany(registerCallback.username, registerCallback.password, registerCallback.gstNumber);
        this.dialog.dismissDialog();
    }

    RetryOnIoDialogListener(EwayRegisterCallback registerCallback, AlertDialogBuilder dialog) {
        this.registerCallback = registerCallback;
        this.dialog = dialog;
    }
}
