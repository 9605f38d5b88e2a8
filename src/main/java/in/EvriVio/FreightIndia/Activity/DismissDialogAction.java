/*
 * Click listener that dismisses the dialog it was built with and does nothing else when its view
 * is clicked.
 */
package in.EvriVio.FreightIndia.Activity;


import android.app.Dialog;
import android.view.View;

class DismissDialogAction implements View.OnClickListener {
    final QuoteSubmitListener listener;
    final Dialog dialog;

    DismissDialogAction(QuoteSubmitListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
