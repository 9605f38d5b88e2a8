/*
 * OK button of the IOException failure dialog built in BookingResponseCallback; it calls
 * finishAffinity on the load board's activity, closing it and those below it.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class ExitIoErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final BookingResponseCallback bookingResponseCallback;

    ExitIoErrorListener(BookingResponseCallback bookingResponseCallback) {
        this.bookingResponseCallback = bookingResponseCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        this.bookingResponseCallback.bookingClickListener.loadAdapter.loadBoard.activity.finishAffinity();
    }
}
