/*
 * OK action for the timeout failure alert: resends the enquiry with the callback's stored email
 * and message, then dismisses the builder stored at construction, not onClick's argument.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class ResendDialogListener implements AlertDialogBuilder.DialogButtonListener {
    final EnquiryCallback callback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.sendEnquiry(callback.email, callback.message);
        this.dialog.dismissDialog();
    }

    ResendDialogListener(EnquiryCallback callback, AlertDialogBuilder dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }
}
