/*
 * Exit button for the alert shown on untyped network failures. It calls finishAffinity on the
 * tracking fragment's activity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class NetworkExitListener implements AlertDialogBuilder.DialogButtonListener {
    final TrackingCallback callback;

    NetworkExitListener(TrackingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.fragment.activity.finishAffinity();
    }
}
