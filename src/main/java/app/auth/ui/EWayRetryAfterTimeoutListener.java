/*
 * Confirm-button handler on RegisterEWayCallback's catch-all error dialog: it resends
 * registerCompany with the stored company name, GST and PAN numbers, then dismisses the
 * AlertDialogBuilder it holds.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class EWayRetryAfterTimeoutListener implements AlertDialogBuilder.DialogButtonListener {
    final AlertDialogBuilder builder;
    final RegisterEWayCallback callback;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.registerCompany(callback.companyName, callback.gstNumber, callback.panNumber);
        builder.dismissAlert();
    }

    EWayRetryAfterTimeoutListener(RegisterEWayCallback registerEWayCallback, AlertDialogBuilder builder) {
        this.callback = registerEWayCallback;
        this.builder = builder;
    }
}
