/*
 * Validates the E-Way Bill registration form when its submit button is clicked and, if every check
 * passes, sends the registration request. validateInputs clears old errors, then checks user name,
 * password, GST number and the terms checkbox in that order. It marks every failing field rather
 * than stopping at the first. Only when all pass does registerEwayCompany show the drawer's
 * progress dialog and enqueue the call, whose EwayRegisterCallback dismisses the form dialog on
 * success.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;


import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.util.Objects;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

class EwayRegisterClickListener implements View.OnClickListener {
    final NavigationDrawer navigationDrawer;
    final MaterialEditText userNameField;
    final MaterialEditText passwordField;
    final MaterialEditText gstField;
    final TextView termsError;
    final CheckBox termsCheckBox;
    final Dialog dialog;

    EwayRegisterClickListener(NavigationDrawer navigationDrawer, MaterialEditText userNameField, MaterialEditText passwordField, MaterialEditText gstField, TextView termsError, CheckBox termsCheckBox, Dialog dialog) {
        this.navigationDrawer = navigationDrawer;
        this.userNameField = userNameField;
        this.passwordField = passwordField;
        this.gstField = gstField;
        this.termsError = termsError;
        this.termsCheckBox = termsCheckBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        validateInputs();
    }

    private void validateInputs() {
        boolean cancel = false;
        View focusView = null;
        // Errors from an earlier click are cleared first, so only the current attempt's failures
        // stay visible.
        this.userNameField.setError((CharSequence) null);
        this.passwordField.setError((CharSequence) null);
        this.gstField.setError((CharSequence) null);
        this.termsError.setError((CharSequence) null);
        Editable userNameText = this.userNameField.getText();
        // requireNonNull throws NullPointerException at once if the field has no Editable, rather
        // than failing later in toString.
        Objects.requireNonNull(userNameText);
        if (TextUtils.isEmpty(userNameText.toString().trim())) {
            this.userNameField.setError("Please Enter E-Way Bill User Name");
            this.userNameField.setErrorColor(Color.parseColor("#cc0000"));
            focusView = this.userNameField;
            cancel = true;
        }
        Editable passwordText = this.passwordField.getText();
        Objects.requireNonNull(passwordText);
        if (TextUtils.isEmpty(passwordText.toString().trim())) {
            this.passwordField.setError("Please Enter E-Way Bill Password.");
            this.passwordField.setErrorColor(Color.parseColor("#cc0000"));
            focusView = this.passwordField;
            cancel = true;
        }
        Editable gstText = this.gstField.getText();
        Objects.requireNonNull(gstText);
        // Emptiness is tested on trimmed text but the pattern on the raw text, so surrounding
        // spaces make it fail. For example, 27ABCDE1234F1Z5 passes, and lower-case letters pass as
        // well except for the fixed upper-case Z.
        if (TextUtils.isEmpty(gstText.toString().trim())) {
            this.gstField.setError("Please Enter GST Number.");
            this.gstField.setErrorColor(Color.parseColor("#cc0000"));
            cancel = true;
            focusView = this.gstField;
        } else if (!this.gstField.getText().toString().matches("^[0-9]{2}[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9a-zA-Z]{1}Z[0-9a-zA-Z]{1}$")) {
            // GSTIN format: state code, PAN, entity number, 'Z', check character
            this.gstField.setError("Please Enter Valid GST Number.");
            this.gstField.setErrorColor(Color.parseColor("#cc0000"));
            cancel = true;
            focusView = this.gstField;
        }
        if (!this.termsCheckBox.isChecked()) {
            this.termsError.setVisibility(View.VISIBLE);
            this.termsError.setText(this.navigationDrawer.getString(R.string.you_must_agree_condition));
            // Each failing check overwrites focusView, so focus goes to the last failure: a blank
            // user name with the terms unchecked focuses the terms notice.
            focusView = this.termsError;
            cancel = true;
        } else {
            this.termsError.setVisibility(View.GONE);
        }
        // focusView cannot be null here, because every branch that sets cancel also sets it.
        if (cancel) {
            focusView.requestFocus();
            return;
        }
        // Values are sent trimmed, and the GST number is upper-cased so that lower-case input
        // which passed the pattern is normalised.
        registerEwayCompany(this.userNameField.getText().toString().trim(), this.passwordField.getText().toString().trim(), this.gstField.getText().toString().trim().toUpperCase());
    }

    final void registerEwayCompany(String ewayBillUsername, String ewayBillPassword, String gstNumber) {
        // The drawer's progress dialog is created once and reused; EwayRegisterCallback dismisses
        // this same instance.
        if (this.navigationDrawer.progressDialog == null) {
            this.navigationDrawer.progressDialog = new ProgressDialog(this.navigationDrawer);
        }
        // Non-cancelable, so the user cannot close the wait indicator before the callback does.
        this.navigationDrawer.progressDialog.setCancelable(false);
        this.navigationDrawer.progressDialog.setMessage("Please Wait");
        this.navigationDrawer.progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        // The stored last-login time is passed to the request builder as the session value.
        String sessionToken = AppUtil.prefs.getLastLoginTime();
        String companyId = AppUtil.prefs.getEWayBillUserId();
        JsonObject request = new ApiRequestBuilder().buildCompanyGstRequest(loginId, sessionToken, ewayBillUsername, ewayBillPassword, gstNumber.toUpperCase(), companyId);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // enqueue returns immediately; the result arrives on EwayRegisterCallback, which gets this
        // listener so it can reach the drawer and the form dialog.
        service.post(ConfigForAPIURL.multipleCompanyRegisterForUser, request).enqueue(new EwayRegisterCallback(this, ewayBillUsername, ewayBillPassword, gstNumber));
    }
}
