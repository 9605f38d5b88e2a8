package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

class NetworkErrorExitListener implements DialogButtonListener {

    final SubmitCallback submitCallback;

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        submitCallback.fragment.activity.finishAffinity();
    }

    NetworkErrorExitListener(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }


}
