package dialog;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The app's alert dialog: a SweetAlertDialog (type 1 = error) with a title, a message, a confirm
 * (positive) button and an optional cancel (negative) button, each running its
 * DialogButtonListener. A button without a listener closes the dialog. Callers use several names
 * for the same member; the extra names below are plain delegates.
 */
public class AlertDialogBuilder {

    /** Runs when a button of the dialog is clicked; receives the dialog. */
    public interface DialogButtonListener {
        void onClick(AlertDialogBuilder dialog);
    }

    private final SweetAlertDialog dialog;

    public AlertDialogBuilder(Context context, int alertType) {
        dialog = new SweetAlertDialog(context, alertType);
    }

    public AlertDialogBuilder setTitleText(String text) {
        dialog.setTitleText(text);
        return this;
    }

    public AlertDialogBuilder setContentText(String text) {
        dialog.setContentText(text);
        return this;
    }

    public AlertDialogBuilder setConfirmText(String text) {
        dialog.setConfirmText(text);
        return this;
    }

    public AlertDialogBuilder setCancelText(String text) {
        dialog.setCancelText(text);
        return this;
    }

    public AlertDialogBuilder showCancelButton(boolean show) {
        dialog.showCancelButton(show);
        return this;
    }

    public AlertDialogBuilder setConfirmClickListener(DialogButtonListener listener) {
        dialog.setConfirmClickListener(listener == null ? null : d -> listener.onClick(this));
        return this;
    }

    public AlertDialogBuilder setCancelClickListener(DialogButtonListener listener) {
        dialog.setCancelClickListener(listener == null ? null : d -> listener.onClick(this));
        return this;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismissWithAnimation() {
        dialog.dismissWithAnimation();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void cancel() {
        dialog.cancel();
    }

    public AlertDialogBuilder setTitle(String text) { return setTitleText(text); }
    public AlertDialogBuilder setHeaderText(String text) { return setTitleText(text); }
    public AlertDialogBuilder setMessage(String text) { return setContentText(text); }
    public AlertDialogBuilder setMessageText(String text) { return setContentText(text); }
    public AlertDialogBuilder setPositiveText(String text) { return setConfirmText(text); }
    public AlertDialogBuilder setPositiveButton(String text) { return setConfirmText(text); }
    public AlertDialogBuilder setPositiveButtonText(String text) { return setConfirmText(text); }
    public AlertDialogBuilder setPositiveLabel(String text) { return setConfirmText(text); }
    public AlertDialogBuilder setOkText(String text) { return setConfirmText(text); }
    public AlertDialogBuilder setNegativeText(String text) { return setCancelText(text); }
    public AlertDialogBuilder setNegativeButton(String text) { return setCancelText(text); }
    public AlertDialogBuilder setNegativeButtonText(String text) { return setCancelText(text); }
    public AlertDialogBuilder setNegativeLabel(String text) { return setCancelText(text); }
    public AlertDialogBuilder showNegativeButton(boolean show) { return showCancelButton(show); }
    public AlertDialogBuilder setNegativeButtonVisible(boolean show) { return showCancelButton(show); }
    public AlertDialogBuilder setCancelButtonVisible(boolean show) { return showCancelButton(show); }
    public AlertDialogBuilder setCancelButtonShown(boolean show) { return showCancelButton(show); }
    public AlertDialogBuilder setCancelVisible(boolean show) { return showCancelButton(show); }
    public AlertDialogBuilder setShowCancel(boolean show) { return showCancelButton(show); }
    public AlertDialogBuilder setPositiveListener(DialogButtonListener l) { return setConfirmClickListener(l); }
    public AlertDialogBuilder setPositiveClickListener(DialogButtonListener l) { return setConfirmClickListener(l); }
    public AlertDialogBuilder setPositiveButtonListener(DialogButtonListener l) { return setConfirmClickListener(l); }
    public AlertDialogBuilder setOnPositiveClick(DialogButtonListener l) { return setConfirmClickListener(l); }
    public AlertDialogBuilder setOkListener(DialogButtonListener l) { return setConfirmClickListener(l); }
    public AlertDialogBuilder setOnOkClick(DialogButtonListener l) { return setConfirmClickListener(l); }
    public AlertDialogBuilder setRetryListener(DialogButtonListener l) { return setConfirmClickListener(l); }
    public AlertDialogBuilder setOnRetryListener(DialogButtonListener l) { return setConfirmClickListener(l); }
    public AlertDialogBuilder setNegativeListener(DialogButtonListener l) { return setCancelClickListener(l); }
    public AlertDialogBuilder setNegativeClickListener(DialogButtonListener l) { return setCancelClickListener(l); }
    public AlertDialogBuilder setNegativeButtonListener(DialogButtonListener l) { return setCancelClickListener(l); }
    public AlertDialogBuilder setOnNegativeClick(DialogButtonListener l) { return setCancelClickListener(l); }
    public AlertDialogBuilder setCancelListener(DialogButtonListener l) { return setCancelClickListener(l); }
    public AlertDialogBuilder setOnCancelClick(DialogButtonListener l) { return setCancelClickListener(l); }
    public AlertDialogBuilder setFinishListener(DialogButtonListener l) { return setCancelClickListener(l); }
    public AlertDialogBuilder setOnDismissListener(DialogButtonListener l) { return setCancelClickListener(l); }
    public void closeDialog() { dismissWithAnimation(); }
    public void dismissDialog() { dismissWithAnimation(); }
    public void dismissAlert() { dismissWithAnimation(); }
    public void dismissAnimated() { dismissWithAnimation(); }
    public void closeAlert() { dismissWithAnimation(); }
    public void close() { dismissWithAnimation(); }
}
