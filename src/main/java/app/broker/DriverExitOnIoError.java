/*
 * Cancel listener for the licence lookup's IOException dialog; finishAffinity() closes the
 * fragment's activity and those below it sharing its affinity.
 */
package app.broker;

import dialog.AlertDialogBuilder;

class DriverExitOnIoError implements AlertDialogBuilder.DialogButtonListener {
    private final DriverDetailsCallback callback;

    DriverExitOnIoError(DriverDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        callback.fragment.activity.finishAffinity();
    }
}
