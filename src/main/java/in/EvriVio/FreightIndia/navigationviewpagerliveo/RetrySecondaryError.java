/*
 * Dialog button listener pairing a DestPincodeCallback with a dialog: a click reruns
 * fetchThirdOptions on the callback's host with its pincode, then closes the stored dialog.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class RetrySecondaryError implements AlertDialogBuilder.DialogButtonListener
{
	@Override
	public void onClick(AlertDialogBuilder alertdialogbuilder)
	{
		callback.host.fetchThirdOptions(callback.pincode);
		dialog.closeDialog();
	}
	RetrySecondaryError(DestPincodeCallback secondarycallback, AlertDialogBuilder alertdialogbuilder)
	{
		callback = secondarycallback;
		dialog = alertdialogbuilder;
	}
	final DestPincodeCallback callback;
	final AlertDialogBuilder dialog;
}
