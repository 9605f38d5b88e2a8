/*
 * OK button of the non-200 reply dialog in BookingResponseCallback; it calls finishAffinity on the
 * load board's activity, closing it and those below it.
 */
package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

class ExitResponseErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final BookingResponseCallback bookingResponseCallback;

    ExitResponseErrorListener(BookingResponseCallback bookingResponseCallback) {
        this.bookingResponseCallback = bookingResponseCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        this.bookingResponseCallback.bookingClickListener.loadAdapter.loadBoard.activity.finishAffinity();
    }
}
