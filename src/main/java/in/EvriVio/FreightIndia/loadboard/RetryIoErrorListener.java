/*
 * Cancel button of the IOException failure dialog in BookingResponseCallback; it resends the
 * booking request for the same list position, then dismisses the stored dialog.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class RetryIoErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final BookingResponseCallback bookingResponseCallback;
    final AlertDialogBuilder alertDialog;

    RetryIoErrorListener(BookingResponseCallback bookingResponseCallback, AlertDialogBuilder alertDialog) {
        this.bookingResponseCallback = bookingResponseCallback;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        this.bookingResponseCallback.bookingClickListener.sendBookingRequest();
        // The stored field is what gets dismissed; the onClick parameter of the same name shadows
        // it and is not used.
        this.alertDialog.dismiss();
    }
}
