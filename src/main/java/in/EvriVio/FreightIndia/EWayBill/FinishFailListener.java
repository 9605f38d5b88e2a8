/*
 * Cancel action for the IOException failure alert: calls finishAffinity on the enquiry activity,
 * finishing it and the activities below it in the task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class FinishFailListener implements AlertDialogBuilder.DialogButtonListener {
    final EnquiryCallback callback;

    FinishFailListener(EnquiryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
