package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

class ConnectionExitListener implements DialogButtonListener {

    final SubmitCallback submitCallback;

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        submitCallback.fragment.activity.finishAffinity();
    }

    ConnectionExitListener(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }


}
