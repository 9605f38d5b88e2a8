/*
 * Dialog button handler that retries by calling submitLoadPost on the callback's submit object,
 * then closes the dialog held since construction, not the clicked argument.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class RetryListenerTwo implements AlertDialogBuilder.DialogButtonListener {
   final AcceptConditionCallback callback;
   final AlertDialogBuilder alert;

   @Override
   public void onClick(AlertDialogBuilder alert) {
      this.callback.submit.submitLoadPost();
      this.alert.close();
   }

   RetryListenerTwo(AcceptConditionCallback callback, AlertDialogBuilder alert) {
      this.callback = callback;
      this.alert = alert;
   }
}
