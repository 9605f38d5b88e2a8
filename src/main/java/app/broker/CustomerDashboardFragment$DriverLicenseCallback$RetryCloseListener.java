/*
 * Negative button of the IOException dialog in DriverLicenseCallback.onFailure: it repeats the
 * lookup through trackDriverLicense with the stored licence number and state code, then closes the
 * dialog.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class CustomerDashboardFragment$DriverLicenseCallback$RetryCloseListener implements AlertDialogBuilder.DialogButtonListener {
    private final DriverLicenseCallback callback;
    /**
     * The dialog given at construction; onClick dismisses this one, because its parameter of the
     * same name shadows the field.
     */
    private final AlertDialogBuilder dialog;

    CustomerDashboardFragment$DriverLicenseCallback$RetryCloseListener(DriverLicenseCallback callback,
                                                                AlertDialogBuilder alertDialog) {
        this.callback = callback;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.trackDriverLicense(callback.licenseNumber, callback.stateCode);
        this.dialog.dismiss();
    }
}
