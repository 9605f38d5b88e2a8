package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

/**
 * Handles the positive button of the alert PostResponseCallback shows for a non-200 HTTP reply,
 * calling finishAffinity on the load board's activity.
 */
class ResponseExitListener implements AlertDialogBuilder.DialogButtonListener {
    final PostResponseCallback responseCallback;


    ResponseExitListener(PostResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }


    @Override
    public void onClick(AlertDialogBuilder alertDialogBuilder) {
        responseCallback.submitListener.forgotListener.adapter.board.activity.finishAffinity();

    }
}
