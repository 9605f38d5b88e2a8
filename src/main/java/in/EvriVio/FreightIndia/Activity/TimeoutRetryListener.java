/*
 * Confirm handler for LocationSendCallback's connection-timeout dialog: resends the same
 * coordinate strings through sendLocationUpdate, where a fresh callback handles the reply, then
 * dismisses the dialog it was built with.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

    class TimeoutRetryListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            this.callback.activity.sendLocationUpdate(this.callback.latitude, this.callback.longitude);
            this.alert.dismissDialog();
            }
        final LocationSendCallback callback;
        final AlertDialogBuilder alert;

        TimeoutRetryListener(LocationSendCallback locationSendCallback, AlertDialogBuilder dialog) {
            this.callback = locationSendCallback;
            this.alert = dialog;
        }
    }
