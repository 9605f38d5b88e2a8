package in.EvriVio.FreightIndia.EWayBill;

import dialog.AlertDialogBuilder;

/**
 * Cancel action for the NoConnectionError failure alert. It finishes every activity in the task.
 */
class FinishDialogListener implements AlertDialogBuilder.DialogButtonListener {
    final EnquiryCallback callback;

    FinishDialogListener(EnquiryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.activity.finishAffinity();
    }
}
