package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

/**
 * Runs the owner's retry first, then closes the alert captured at construction rather than the one
 * passed in.
 */
class RetryListenerThree implements AlertDialogBuilder.DialogButtonListener {
   final LoadPostCallback callback;
   final AlertDialogBuilder alert;

   @Override
   public void onClick(AlertDialogBuilder alert) {
      this.callback.owner.retry();
      this.alert.close();
   }

   RetryListenerThree(LoadPostCallback callback, AlertDialogBuilder alert) {
      this.callback = callback;
      this.alert = alert;
   }
}
