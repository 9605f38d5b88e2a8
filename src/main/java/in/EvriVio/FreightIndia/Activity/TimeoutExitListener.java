/*
 * Cancel handler for LocationSendCallback's connection-timeout dialog: ends the callback's
 * activity with finishAffinity, together with the task activities below it that share its
 * affinity.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

    class TimeoutExitListener implements AlertDialogBuilder.DialogButtonListener {
        @Override
        public void onClick(AlertDialogBuilder alertDialog) {
            this.callback.activity.finishAffinity();
            }
        final LocationSendCallback callback;

        TimeoutExitListener(LocationSendCallback b) {
            this.callback = b;
        }
    }
