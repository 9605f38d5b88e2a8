/*
 * Dialog button listener built around a DestPincodeCallback; on click it finishes the callback's
 * host activity and its task affinity with finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class ExitSecondaryInternet implements AlertDialogBuilder.DialogButtonListener
{
	@Override
	public void onClick(AlertDialogBuilder alertdialogbuilder)
	{
		callback.host.hostActivity.finishAffinity();
	}
	ExitSecondaryInternet(DestPincodeCallback secondarycallback)
	{
		callback = secondarycallback;
	}
	final DestPincodeCallback callback;
}
