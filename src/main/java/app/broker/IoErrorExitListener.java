/*
 * Dialog button handler that closes every activity in the task through finishAffinity when the
 * user picks exit after an I/O failure.
 */
package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

class IoErrorExitListener implements DialogButtonListener {

    final SubmitCallback submitCallback;

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        submitCallback.fragment.activity.finishAffinity();
    }

    IoErrorExitListener(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }


}
