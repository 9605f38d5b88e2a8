package in.EvriVio.FreightIndia.loadboard;

import dialog.AlertDialogBuilder;

/**
 * OK button of the NoConnectionError failure dialog. finishAffinity ends this activity and all activities below
 * it.
 */
class ExitVolleyErrorListener implements AlertDialogBuilder.DialogButtonListener {
    final BookingResponseCallback bookingResponseCallback;

    ExitVolleyErrorListener(BookingResponseCallback bookingResponseCallback) {
        this.bookingResponseCallback = bookingResponseCallback;
    }

    @Override
    public void onClick(AlertDialogBuilder alertDialog) {
        this.bookingResponseCallback.bookingClickListener.loadAdapter.loadBoard.activity.finishAffinity();
    }
}
