/*
 * Alert button listener that reissues resendEmailVerification with the callback's value and input,
 * then dismisses the alert stored at construction.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryLoadAfterServerError implements AlertDialogBuilder.DialogButtonListener {

    UpdateCallback callback;
    AlertDialogBuilder alert;

    RetryLoadAfterServerError(UpdateCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.resendEmailVerification(callback.value, callback.input);
        alert.dismissAlert();
    }
}
