package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

/**
 * IOException retry for the secondary request. It passes the callback's dialog field, then closes
 * the alert this listener holds.
 */
class RetrySecondaryIo implements AlertDialogBuilder.DialogButtonListener
{
	@Override
	public void onClick(AlertDialogBuilder alertdialogbuilder)
	{
		callback.this$0.sendSecondaryRequest(callback.dialog);
		dialog.closeDialog();
	}
	RetrySecondaryIo(SecondaryCallback secondarycallback, AlertDialogBuilder alertdialogbuilder)
	{
		callback = secondarycallback;
		dialog = alertdialogbuilder;
	}
	final SecondaryCallback callback;
	final AlertDialogBuilder dialog;
}
