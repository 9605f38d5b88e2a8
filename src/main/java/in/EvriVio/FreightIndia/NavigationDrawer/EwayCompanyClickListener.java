/*
 * Checks the E-Way Bill user name, password and GST number typed into a form dialog and sends them
 * to the company registration endpoint once all three pass. A click runs validateForm. It clears
 * old errors, flags each bad field, and then either focuses a field or calls submitRegistration.
 * That method shows the activity's shared progress dialog and enqueues an asynchronous post.
 * EwayCompanyRegistrationCallback later dismisses the spinner and, on success, the form dialog
 * held here.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;

import java.util.Objects;

class EwayCompanyClickListener implements View.OnClickListener {

    final MaterialEditText userNameField;
    final MaterialEditText passwordField;
    final MaterialEditText gstField;
    final Dialog dialog;
    /**
     * Owning activity; its progressDialog field is created by submitRegistration and dismissed by
     * the callback.
     */
    final NavigationDrawer navigationDrawer;


    @Override
    public void onClick(View view) {
        validateForm();
    }


    private void validateForm() {
        userNameField.setError(null);
        passwordField.setError(null);
        gstField.setError(null);

        boolean cancel = false;
        EditText editText = null;

        // Trimmed text is tested, so a field holding only spaces counts as empty; requireNonNull
        // throws if getText returns null.
        if (TextUtils.isEmpty(Objects.requireNonNull(userNameField.getText()).toString().trim())) {
            userNameField.setError("Please Enter E-Way Bill User Name");
            cancel = true;
            editText = userNameField;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(passwordField.getText()).toString().trim())) {
            passwordField.setError("Please Enter E-Way Bill Password.");
            cancel = true;
            editText = passwordField;
        }

        // Non-empty GST text must match a 15-character pattern: 2 digits, 5 letters, 4 digits, a
        // letter, a digit 1-9 or a letter, an uppercase Z, then a letter or digit, e.g.
        // 12ABCDE3456F7Z8. The match runs on untrimmed text, so surrounding spaces fail it.
        if (TextUtils.isEmpty(Objects.requireNonNull(gstField.getText()).toString().trim())) {
            gstField.setError("Please Enter GST Number.");
            cancel = true;
            editText = gstField;
        } else if (!gstField.getText().toString().matches("^[0-9]{2}[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9a-zA-Z]{1}Z[0-9a-zA-Z]{1}$")) {
            // GSTIN format check
            gstField.setError("Please Enter Valid GST Number.");
            cancel = true;
            editText = gstField;
        }

        // Each failure overwrites editText, so focus lands on the last invalid field in check
        // order. For example, an empty user name plus a bad GST number focuses the GST field.
        // editText is set whenever cancel is true.
        if (cancel) {
            editText.requestFocus();
        } else {
            submitRegistration(userNameField.getText().toString().trim(), passwordField.getText().toString().trim(), gstField.getText().toString().trim().toUpperCase());
        }
    }

    /**
     * Also called by the callback's retry listeners with stored values, which skips validation.
     * The progress dialog is created once per activity and is not cancelable, so it stays up until
     * the callback dismisses it.
     */
    final void submitRegistration(final String userName, final String password, final String gstNumber) {
        if (navigationDrawer.progressDialog == null)
            navigationDrawer.progressDialog = new ProgressDialog(navigationDrawer);

        navigationDrawer.progressDialog.setCancelable(false);
        navigationDrawer.progressDialog.setMessage("Please Wait");
        navigationDrawer.progressDialog.show();

        final ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // The saved login id and last login time are sent as the session user name and key,
        // alongside the typed E-Way Bill values.
        String sessionUserName = AppUtil.prefs.getLoginId();
        String sessionKey = AppUtil.prefs.getLastLoginTime();
        JsonObject apiRequest = apiRequestBuilder.buildUserCredentialsRequest(sessionUserName, sessionKey, userName, password, gstNumber.toUpperCase());

        final ApiService apiService = ApiClient.getClient().create(ApiService.class);
        apiService.post(ConfigForAPIURL.registerCompany, apiRequest).enqueue(new EwayCompanyRegistrationCallback(this, userName, password, gstNumber));

    }


    EwayCompanyClickListener(NavigationDrawer navigationDrawer, MaterialEditText userNameField, MaterialEditText passwordField, MaterialEditText gstField, Dialog dialog) {
        this.navigationDrawer = navigationDrawer;
        this.userNameField = userNameField;
        this.passwordField = passwordField;
        this.gstField = gstField;
        this.dialog = dialog;
    }
}
