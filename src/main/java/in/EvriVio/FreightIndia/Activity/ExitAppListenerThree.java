package in.EvriVio.FreightIndia.Activity;

import dialog.AlertDialogBuilder;

/**
 * Closes every activity in the task, reaching the activity through the callback's owner chain.
 */
class ExitAppListenerThree implements AlertDialogBuilder.DialogButtonListener {
   final LoadPostCallback callback;

   ExitAppListenerThree(LoadPostCallback callback) {
      this.callback = callback;
   }

   @Override
   public void onClick(AlertDialogBuilder alert) {
      this.callback.owner.outerListener.quoteListener.adapter.activity.finishAffinity();
   }
}
