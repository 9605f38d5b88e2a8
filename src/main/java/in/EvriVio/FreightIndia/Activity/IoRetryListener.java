/*
 * Confirm handler for LocationSendCallback's I/O-failure dialog: resends the failed call's
 * latitude and longitude strings through sendLocationUpdate, which makes a new callback, then
 * dismisses this dialog.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

    class IoRetryListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            this.callback.activity.sendLocationUpdate(this.callback.latitude, this.callback.longitude);
            this.alert.dismissDialog();
            }
        final LocationSendCallback callback;
        final AlertDialogBuilder alert;

        IoRetryListener(LocationSendCallback locationSendCallback, AlertDialogBuilder dialog) {
            this.callback = locationSendCallback;
            this.alert = dialog;
        }
    }
