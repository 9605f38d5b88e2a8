package app.broker;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogBuilder.DialogButtonListener;

class TimeoutExitListener implements DialogButtonListener {

    final SubmitCallback submitCallback;

    @Override
    public void onClick(AlertDialogBuilder clickedDialog) {
        submitCallback.fragment.activity.finishAffinity();
    }

    TimeoutExitListener(SubmitCallback submitCallback) {
        this.submitCallback = submitCallback;
    }


}
