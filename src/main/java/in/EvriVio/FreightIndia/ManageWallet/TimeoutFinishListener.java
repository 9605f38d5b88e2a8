/*
 * Cancel button of CancelCallback's timeout dialog: it finishes the host activity, reached through
 * the callback's click listener.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import dialog.AlertDialogBuilder;

class TimeoutFinishListener implements AlertDialogBuilder.DialogButtonListener {
    final CancelCallback callback;

    TimeoutFinishListener(CancelCallback cancelCallback) {
        callback = cancelCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.clickListener.adapter.fragment.hostActivity.finish();
    }
}
