/*
 * Closes the given dialog with dismiss() when the view is clicked, which, unlike cancel(), does
 * not fire the dialog's cancel listener.
 */
package in.EvriVio.FreightIndia.loadboard;


import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    private final QuoteSubmitListener listener;
    private final Dialog dialog;

    DismissDialogClickListener(QuoteSubmitListener listener, Dialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
