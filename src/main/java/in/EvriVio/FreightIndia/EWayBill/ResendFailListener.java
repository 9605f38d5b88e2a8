package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Confirm action for the NoConnectionError failure alert: resends the stored enquiry, then closes that alert.
 */
class ResendFailListener implements AlertDialogBuilder.DialogButtonListener {
    final EnquiryCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.sendEnquiry(callback.email, callback.message);
        this.dialog.dismissDialog();
    }

    ResendFailListener(EnquiryCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }
}
