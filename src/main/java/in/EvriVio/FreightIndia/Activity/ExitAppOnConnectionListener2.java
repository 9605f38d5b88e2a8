/*
 * Dialog button listener that calls finishAffinity on the activity reached through its
 * QuoteSubmitCallback, closing that activity and those below it in the task.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class ExitAppOnConnectionListener2 implements AlertDialogBuilder.DialogButtonListener {
    final QuoteSubmitCallback callback;

    ExitAppOnConnectionListener2(QuoteSubmitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.listener.adapter.activity.finishAffinity();
    }
}
