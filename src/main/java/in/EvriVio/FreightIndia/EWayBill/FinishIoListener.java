/*
 * Cancel action for the generic network-error alert: calls finishAffinity on the enquiry activity,
 * finishing it and the activities below it in the task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class FinishIoListener implements AlertDialogBuilder.DialogButtonListener {
    final EnquiryCallback callback;

    FinishIoListener(EnquiryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
