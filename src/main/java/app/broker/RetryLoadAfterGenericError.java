/*
 * Alert button listener that reissues resendEmailVerification with the callback's value and input,
 * and only then dismisses the alert it was built with.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class RetryLoadAfterGenericError implements AlertDialogBuilder.DialogButtonListener {

    UpdateCallback callback;
    AlertDialogBuilder alert;

    RetryLoadAfterGenericError(UpdateCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.resendEmailVerification(callback.value, callback.input);
        alert.dismissAlert();
    }
}
