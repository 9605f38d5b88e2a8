/*
 * Dialog button listener that calls finishAffinity on the activity reached through its
 * QuoteSubmitCallback, so the whole task is closed, not just one screen.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class ExitAppOnTimeoutListener2 implements AlertDialogBuilder.DialogButtonListener {
    final QuoteSubmitCallback callback;

    ExitAppOnTimeoutListener2(QuoteSubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.listener.adapter.activity.finishAffinity();
    }
}
