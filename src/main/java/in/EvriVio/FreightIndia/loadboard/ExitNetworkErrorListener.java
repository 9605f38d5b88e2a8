/*
 * OK button of the catch-all failure dialog in BookingResponseCallback; it calls finishAffinity on
 * the load board's activity, closing it and those below it.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class ExitNetworkErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final BookingResponseCallback bookingResponseCallback;

    ExitNetworkErrorListener(BookingResponseCallback bookingResponseCallback) {
        this.bookingResponseCallback = bookingResponseCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        this.bookingResponseCallback.bookingClickListener.loadAdapter.loadBoard.activity.finishAffinity();
    }
}
