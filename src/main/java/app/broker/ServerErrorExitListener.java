/*
 * Exit handler for the server-error dialog shown on a non-200 response; it ends every activity in
 * the task through finishAffinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

class ServerErrorExitListener implements DialogButtonListener {

    final SubmitCallback submitCallback;

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        submitCallback.fragment.activity.finishAffinity();
    }

    ServerErrorExitListener(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }


}
