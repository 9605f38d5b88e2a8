/*
 * Cancel handler for LocationSendCallback's I/O-failure dialog: calls finishAffinity on the
 * callback's activity, closing it and the task activities below it that share its affinity.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

    class IoExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            this.callback.activity.finishAffinity();
            }
        final LocationSendCallback callback;

        IoExitListener(LocationSendCallback locationSendCallback) {
            this.callback = locationSendCallback;
        }
    }
