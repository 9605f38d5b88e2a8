/*
 * Dialog button listener keeping a DestPincodeCallback; its click handler ends the host activity
 * and its task affinity through finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class ExitSecondaryIo implements AlertDialogBuilder.DialogButtonListener
{
	@Override
	public void onClick(AlertDialogBuilder alertdialogbuilder)
	{
		callback.host.hostActivity.finishAffinity();
	}
	ExitSecondaryIo(DestPincodeCallback secondarycallback)
	{
		callback = secondarycallback;
	}
	final DestPincodeCallback callback;
}
