package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

/**
 * Cancel handler for a secondary-request timeout. It finishes the host activity and the activities
 * below it in its task.
 */
class ExitSecondaryTimeout implements AlertDialogBuilder.DialogButtonListener
{
	@Override
	public void onClick(AlertDialogBuilder alertdialogbuilder)
	{
		callback.this$0.hostActivity.finishAffinity();
	}
	ExitSecondaryTimeout(SecondaryCallback secondarycallback)
	{
		callback = secondarycallback;
	}
	final SecondaryCallback callback;
}
