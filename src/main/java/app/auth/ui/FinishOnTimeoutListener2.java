/*
 * Dialog button action for a SubmitResponseCallback: it calls finishAffinity on the host activity
 * of the callback's fragment, closing the task.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class FinishOnTimeoutListener2 implements AlertDialogBuilder.DialogButtonListener {
    final SubmitResponseCallback submitCallback;

    FinishOnTimeoutListener2(SubmitResponseCallback submitCallback) {
        this.submitCallback = submitCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        submitCallback.fragment.hostActivity.finishAffinity();
    }
}
