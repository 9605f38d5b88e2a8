/*
 * Cancel button of CancelCallback's generic network-error dialog: it finishes the host activity,
 * reached through the callback's click listener.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import dialog.AlertDialogBuilder;

class NetworkErrorFinishListener implements AlertDialogBuilder.DialogButtonListener {
    final CancelCallback callback;

    NetworkErrorFinishListener(CancelCallback cancelCallback) {
        callback = cancelCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.clickListener.adapter.fragment.hostActivity.finish();
    }
}
