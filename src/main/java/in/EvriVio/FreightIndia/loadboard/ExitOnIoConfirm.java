/*
 * Cancel action for RetryQuotationSaveCallback's IOException alert: finishAffinity() closes the
 * load board's activity and the activities below it in its task.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class ExitOnIoConfirm implements AlertDialogBuilder.DialogButtonListener {
    private final RetryQuotationSaveCallback callback;

    ExitOnIoConfirm(RetryQuotationSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder lazy) {
        //Exit
        callback.listener.adapter.loadBoard.activity.finishAffinity();
    }
}
