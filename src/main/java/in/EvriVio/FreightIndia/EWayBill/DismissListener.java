/*
 * Cancel action for the alert shown on a non-200 enquiry response: it closes the builder stored at
 * construction, and the builder passed to onClick is not used.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class DismissListener implements AlertDialogBuilder.DialogButtonListener {
    final EnquiryCallback callback;
    final AlertDialogBuilder dialog;

    DismissListener(EnquiryCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        this.dialog.dismissDialog();
    }
}
