/*
 * On click, cancels the dialog, which also fires its cancel listener, and only then asks the quote
 * submit listener to submit the quote.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.app.Dialog;
import android.view.View;

class DismissDialogOnClick implements View.OnClickListener {
    private final QuoteSubmitListener listener;
    private final Dialog dialog;

    DismissDialogOnClick(QuoteSubmitListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
        listener.submitQuote();
    }
}
