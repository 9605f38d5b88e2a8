/*
 * Dialog button listener holding a DestPincodeCallback; a click ignores the dialog passed in and
 * calls finishAffinity on that callback's host activity, ending the task.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import dialog.AlertDialogBuilder;

class ExitSecondaryError  implements AlertDialogBuilder.DialogButtonListener {
    @Override
    public void onClick(AlertDialogBuilder alertdialogbuilder)
    {
        callback.host.hostActivity.finishAffinity();
    }

    ExitSecondaryError(DestPincodeCallback secondarycallback)
    {
        callback = secondarycallback;
    }
    final DestPincodeCallback callback;
}
