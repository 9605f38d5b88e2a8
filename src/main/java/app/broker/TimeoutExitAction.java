package app.broker;

import dialog.MessageDialog;

/**
 * OK action on the timeout dialog: finishes this activity and those below it.
 */
class TimeoutExitAction implements MessageDialog.DialogButtonListener {

    final AccountCallback accountCallback;
    TimeoutExitAction(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        accountCallback.dashboard.activity.finishAffinity();
    }
}
