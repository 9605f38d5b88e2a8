/*
 * Confirm handler for LocationSendCallback's generic network-error dialog: passes the failed
 * call's own latitude and longitude strings back to sendLocationUpdate, so the retry sends the
 * same values, then dismisses the dialog.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

    class NetworkRetryListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            this.callback.activity.sendLocationUpdate(this.callback.latitude, this.callback.longitude);
            this.alert.dismissDialog();
            }
        final LocationSendCallback callback;
        final AlertDialogBuilder alert;

        NetworkRetryListener(LocationSendCallback locationSendCallback, AlertDialogBuilder dialog) {
            this.callback = locationSendCallback;
            this.alert = dialog;
        }
    }
