/*
 * Dialog button listener that closes the activity reached through its QuoteSubmitCallback and all
 * activities below it in the task via finishAffinity.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class ExitAppOnNetworkListener2 implements AlertDialogBuilder.DialogButtonListener {
    final QuoteSubmitCallback callback;

    ExitAppOnNetworkListener2(QuoteSubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.listener.adapter.activity.finishAffinity();
    }
}
