/*
 * Cancel button of CancelCallback's I/O-error dialog: it finishes the host activity, reached
 * through the callback's click listener.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import dialog.AlertDialogBuilder;

class IoErrorFinishListener implements AlertDialogBuilder.DialogButtonListener {
    final CancelCallback callback;

    IoErrorFinishListener(CancelCallback cancelCallback) {
        callback = cancelCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.clickListener.adapter.fragment.hostActivity.finish();
    }
}
