/*
 * Alert button listener that calls the callback fragment's resendEmailVerification with the
 * callback's value and input, then dismisses the alert stored at construction.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryLoadAfterConnectionError implements AlertDialogBuilder.DialogButtonListener {

    UpdateCallback callback;
    AlertDialogBuilder alert;

    RetryLoadAfterConnectionError(UpdateCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.resendEmailVerification(callback.value, callback.input);
        alert.dismissAlert();
    }
}
