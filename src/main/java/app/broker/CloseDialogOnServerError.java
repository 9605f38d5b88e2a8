/*
 * Alert button listener that, on click, dismisses the alert given to its constructor, not the
 * builder passed into onClick.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class CloseDialogOnServerError implements AlertDialogBuilder.DialogButtonListener {

    UpdateCallback callback;
    AlertDialogBuilder alert;

    CloseDialogOnServerError(UpdateCallback callback, AlertDialogBuilder alert) {
        this.callback = callback;
        this.alert = alert;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        alert.dismissAlert();
    }
}
