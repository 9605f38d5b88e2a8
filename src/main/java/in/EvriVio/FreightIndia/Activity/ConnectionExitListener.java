/*
 * Cancel handler for LocationSendCallback's no-connection dialog: calls finishAffinity on the
 * callback's activity, closing it and the task activities below it that share its affinity.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

    class ConnectionExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            this.callback.activity.finishAffinity();
            }
        final LocationSendCallback callback;

        ConnectionExitListener(LocationSendCallback locationSendCallback) {
            this.callback = locationSendCallback;
        }
    }
