/*
 * Dialog button listener that stores a DestPincodeCallback; clicking calls finishAffinity on that
 * callback's host activity, closing the whole task.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class ExitSecondaryTimeout implements AlertDialogBuilder.DialogButtonListener
{
	@Override
	public void onClick(AlertDialogBuilder alertdialogbuilder)
	{
		callback.host.hostActivity.finishAffinity();
	}
	ExitSecondaryTimeout(DestPincodeCallback secondarycallback)
	{
		callback = secondarycallback;
	}
	final DestPincodeCallback callback;
}
