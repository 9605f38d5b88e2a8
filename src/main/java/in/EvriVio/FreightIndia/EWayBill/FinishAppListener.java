/*
 * Cancel action for the timeout failure alert: calls finishAffinity on the enquiry activity,
 * finishing it and the activities below it in the task.
 */
package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

class FinishAppListener implements AlertDialogBuilder.DialogButtonListener {
    final EnquiryCallback callback;

    FinishAppListener(EnquiryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
