package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

/**
 * Cancel handler for a secondary connection failure. It finishes the host activity and the
 * activities below it.
 */
class ExitSecondaryInternet implements AlertDialogBuilder.DialogButtonListener
{
	@Override
	public void onClick(AlertDialogBuilder alertdialogbuilder)
	{
		callback.this$0.hostActivity.finishAffinity();
	}
	ExitSecondaryInternet(SecondaryCallback secondarycallback)
	{
		callback = secondarycallback;
	}
	final SecondaryCallback callback;
}
