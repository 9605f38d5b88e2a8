package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

/**
 * Retries through sendSecondaryRequest, passing the callback's own dialog field. It then closes
 * the alert this listener holds, and ignores the clicked argument.
 */
class RetrySecondaryError implements AlertDialogBuilder.DialogButtonListener
{
	@Override
	public void onClick(AlertDialogBuilder alertdialogbuilder)
	{
		callback.this$0.sendSecondaryRequest(callback.dialog);
		dialog.closeDialog();
	}
	RetrySecondaryError(SecondaryCallback secondarycallback, AlertDialogBuilder alertdialogbuilder)
	{
		callback = secondarycallback;
		dialog = alertdialogbuilder;
	}
	final SecondaryCallback callback;
	final AlertDialogBuilder dialog;
}
