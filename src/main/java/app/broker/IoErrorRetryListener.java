/*
 * Retry handler for the I/O-error dialog: it reissues the fragment's updateSpecialCustomer call
 * with the callback's special flag, then dismisses the dialog it was constructed with.
 */
package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

class IoErrorRetryListener implements DialogButtonListener {

    final SubmitCallback submitCallback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        submitCallback.fragment.updateSpecialCustomer(submitCallback.special);
        dialog.dismiss();
    }

    IoErrorRetryListener(SubmitCallback submitCallback, AlertDialogBuilder dialog) {
        this.submitCallback = submitCallback;
        this.dialog = dialog;
    }


}
