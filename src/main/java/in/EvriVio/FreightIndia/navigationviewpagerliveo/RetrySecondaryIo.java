/*
 * Dialog button listener storing a DestPincodeCallback and its dialog; a click repeats
 * host.fetchThirdOptions with the callback's pincode, then closes the stored dialog.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class RetrySecondaryIo implements AlertDialogBuilder.DialogButtonListener
{
	@Override
	public void onClick(AlertDialogBuilder alertdialogbuilder)
	{
		callback.host.fetchThirdOptions(callback.pincode);
		dialog.closeDialog();
	}
	RetrySecondaryIo(DestPincodeCallback secondarycallback, AlertDialogBuilder alertdialogbuilder)
	{
		callback = secondarycallback;
		dialog = alertdialogbuilder;
	}
	final DestPincodeCallback callback;
	final AlertDialogBuilder dialog;
}
