/*
 * Closes the condition popup when its cancel button is tapped and sends no request; the listener
 * also keeps the ForgotPasswordClickListener it was built with.
 */
package in.EvriVio.FreightIndia.Activity;

import android.view.View;

class CancelClickListener
implements View.OnClickListener {
    final ForgotPasswordClickListener.ConditionPopupDialog popup;
    final ForgotPasswordClickListener forgot;

    @Override
    public void onClick(View view) {
        this.popup.dismiss();
    }

    CancelClickListener(ForgotPasswordClickListener.ConditionPopupDialog conditionPopupDialog, ForgotPasswordClickListener forgotPasswordClickListener) {
        this.popup = conditionPopupDialog;
        this.forgot = forgotPasswordClickListener;
    }
}
