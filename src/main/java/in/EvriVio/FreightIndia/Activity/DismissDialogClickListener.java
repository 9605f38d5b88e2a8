/*
 * Click listener that calls submitQuote on its QuoteSubmitListener and then dismisses the dialog,
 * so the dialog closes only after the submit call returns.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final QuoteSubmitListener listener;
    final Dialog dialog;

    @Override
    public void onClick(View v) {
        listener.submitQuote();
        dialog.dismiss();
    }

    DismissDialogClickListener(QuoteSubmitListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }
}
