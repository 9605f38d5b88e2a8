/*
 * Exit button for the alert shown on a non-200 tracking reply. It calls finishAffinity on the
 * fragment's activity and ignores the clicked builder.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class ErrorResponseExitListener implements AlertDialogBuilder.DialogButtonListener {
    final TrackingCallback callback;

    ErrorResponseExitListener(TrackingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder builder) {
        callback.fragment.activity.finishAffinity();
    }
}
