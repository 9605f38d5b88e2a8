package app.broker;

import dialog.MessageDialog;

/**
 * OK action on the IO-failure dialog: finishes this activity and those below it.
 */
class IoExitAction implements MessageDialog.DialogButtonListener {

    final AccountCallback accountCallback;
    IoExitAction(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    @Override
    public void onAction(MessageDialog dialog) {
        accountCallback.dashboard.activity.finishAffinity();
    }
}
