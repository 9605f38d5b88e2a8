/*
 * Retry handler for the server-error dialog: it repeats updateSpecialCustomer with the callback's
 * stored special flag, so the retry resends the same kind of update, then dismisses the captured
 * dialog.
 */
package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

class ServerErrorRetryListener implements DialogButtonListener {

    final SubmitCallback submitCallback;
    final AlertDialogBuilder dialog;

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        submitCallback.fragment.updateSpecialCustomer(submitCallback.special);
        dialog.dismiss();
    }

    ServerErrorRetryListener(SubmitCallback submitCallback, AlertDialogBuilder dialog) {
        this.submitCallback = submitCallback;
        this.dialog = dialog;
    }


}
