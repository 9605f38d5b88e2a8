/*
 * Dialog button action that closes only the dialog held in builder. It ignores the builder passed
 * to onClick and starts no other work.
 */
package app.auth.ui;

import dialog.AlertDialogBuilder;

class DismissOnErrorListener implements AlertDialogBuilder.DialogButtonListener {

    final SubmitResponseCallback submitCallback;
    final AlertDialogBuilder builder;

    DismissOnErrorListener(SubmitResponseCallback submitCallback, AlertDialogBuilder builder) {
        this.submitCallback = submitCallback;
        this.builder = builder;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        builder.closeDialog();
    }
}
