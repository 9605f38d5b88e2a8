package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

/**
 * Cancel button of the NoConnectionError failure dialog: resends the booking request, then dismisses the dialog
 * stored at construction.
 */
class RetryVolleyErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final BookingResponseCallback bookingResponseCallback;
    final AlertDialogBuilder alertDialog;

    RetryVolleyErrorListener(BookingResponseCallback bookingResponseCallback, AlertDialogBuilder alertDialog) {
        this.bookingResponseCallback = bookingResponseCallback;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        this.bookingResponseCallback.bookingClickListener.sendBookingRequest();
        this.alertDialog.dismiss();
    }
}
