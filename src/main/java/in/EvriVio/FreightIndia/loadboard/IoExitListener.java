/*
 * Handles the positive button of the alert PostResponseCallback shows for IOException failures
 * other than timeouts, calling finishAffinity on the board's activity to close it.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class IoExitListener implements AlertDialogBuilder.DialogButtonListener {
    final PostResponseCallback responseCallback;

    IoExitListener(PostResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }


    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        responseCallback.submitListener.forgotListener.adapter.board.activity.finishAffinity();

    }
}
