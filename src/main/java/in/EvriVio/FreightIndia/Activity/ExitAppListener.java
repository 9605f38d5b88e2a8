/*
 * Dialog button handler that, on click, calls finishAffinity on the activity reached through the
 * callback, finishing it and same-affinity activities below it.
 */
package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

class ExitAppListener implements AlertDialogBuilder.DialogButtonListener {
   final AcceptConditionCallback callback;

   ExitAppListener(AcceptConditionCallback callback) {
      this.callback = callback;
   }

   @Override
   public void onClick(AlertDialogBuilder alert) {
      this.callback.submit.forgot.adapter.notification.finishAffinity();
   }
}
