package app.broker;

import toast.ToastHelper;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiRequestBuilder;
import qd.a0_2;
import qd.b_2;
import qd.d_2;
import v2.k_2;

/**
 * Handles the response to an email update request.
 */
class ProfileUpdateCallback implements d_2<JsonObject> {
    final DashboardFragment2 fragment;
    /**
     * email is the address that was sent, and emailField is where a rejection is shown. The retry
     * listeners resend both unchanged.
     */
    final String email;
    final MaterialEditText emailField;

    ProfileUpdateCallback(DashboardFragment2 f, String e, MaterialEditText ef) {
        fragment = f;
        email = e;
        emailField = ef;
    }

    @Override
    public void onResponse(b_2<JsonObject> call, a0_2<JsonObject> response) {
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        JsonObject rootObject = response.a();

        // Only a b() value of 200 is decoded. A missing or mistyped key throws JSONException,
        // which ends handling with nothing shown.
        if (response.b() == 200) {
            try {
                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                JSONObject dVal = apiRequestBuilder.decryptResponse(rootObject);
                if (dVal.getBoolean("IsValid")) {
                    if (dVal.getBoolean("IsAuthorisedUser")) {
                        if (dVal.getBoolean("IsUpdate")) {
                            // The address is stored only when IsUpdate is true, before the message
                            // and the reload.
                            AppUtil.prefs.setEmail(email);
                            ToastHelper.makeText(fragment.activity, dVal.getString("Message"), Toast.LENGTH_SHORT).show();
                            fragment.loadDashboardData(0);
                        } else {
                            // On rejection the server message goes on the field, and the dashboard
                            // is not reloaded.
                            emailField.setError(dVal.getString("Message"));
                        }
                    } else {
                        // An unauthorised user is logged out first, then shown the message, then
                        // the app closes.
                        AppUtil.logoutUser(fragment.activity);
                        ToastHelper.makeText(fragment.activity, dVal.getString("Message"), Toast.LENGTH_SHORT).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    // When IsValid is false, only the message is shown and no retry is offered.
                    ToastHelper.makeText(fragment.activity, dVal.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            final k_2 alertDialogBuilder = new k_2(fragment.activity, 1);
            // The title joins e() and b() with " - "; for example, "Bad Request - 400".
            alertDialogBuilder.p(response.e() + " - " + response.b());
            alertDialogBuilder.n(fragment.getString(R.string.error_msg));
            alertDialogBuilder.m(fragment.getString(R.string.ok));
            alertDialogBuilder.k(fragment.getString(R.string.cancel));
            alertDialogBuilder.q(true);
            // Unlike the failure paths, j here only calls f() on this dialog, so a non-200 status
            // leaves the app open.
            alertDialogBuilder.j(new DismissUpdateErrorListener(this, alertDialogBuilder));
            alertDialogBuilder.l(new RetryUpdateHttpErrorListener(this, alertDialogBuilder));
            alertDialogBuilder.show();
        }
    }

    @Override
    public void onFailure(b_2<JsonObject> call, Throwable t) {
        if (!fragment.activity.isFinishing() && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // The timeout branch must stay ahead of the IOException branch, because
        // SocketTimeoutException is an IOException.
        if (t instanceof java.net.SocketTimeoutException) {
            final k_2 alertDialogTimeout = new k_2(fragment.activity, 1);
            alertDialogTimeout.p("Connection Timeout");
            alertDialogTimeout.n(fragment.getString(R.string.error_msg));
            alertDialogTimeout.m(fragment.getString(R.string.ok));
            alertDialogTimeout.k(fragment.getString(R.string.cancel));
            alertDialogTimeout.q(true);
            alertDialogTimeout.j(new FinishAppUpdateTimeoutListener(this));
            alertDialogTimeout.l(new RetryUpdateTimeoutListener(this, alertDialogTimeout));
            alertDialogTimeout.show();
        } else if (t instanceof NoConnectionError) {
            final k_2 alertDialogNoInternet = new k_2(fragment.activity, 1);
            alertDialogNoInternet.p("Check your internet connection");
            alertDialogNoInternet.n(fragment.getString(R.string.internet_error_msg));
            alertDialogNoInternet.m(fragment.getString(R.string.ok));
            alertDialogNoInternet.k(fragment.getString(R.string.cancel));
            alertDialogNoInternet.q(true);
            alertDialogNoInternet.j(new FinishAppUpdateVolleyListener(this));
            alertDialogNoInternet.l(new RetryUpdateVolleyListener(this, alertDialogNoInternet));
            alertDialogNoInternet.show();
        } else if (t instanceof IOException) {
            final k_2 alertDialogProfileNetworkError = new k_2(fragment.activity, 1);
            alertDialogProfileNetworkError.p("Check your internet connection");
            alertDialogProfileNetworkError.n(fragment.getString(R.string.internet_error_msg));
            alertDialogProfileNetworkError.m(fragment.getString(R.string.ok));
            alertDialogProfileNetworkError.k(fragment.getString(R.string.cancel));
            alertDialogProfileNetworkError.q(true);
            alertDialogProfileNetworkError.j(new FinishAppUpdateIoListener(this));
            alertDialogProfileNetworkError.l(new RetryUpdateIoListener(this, alertDialogProfileNetworkError));
            alertDialogProfileNetworkError.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // A null localized message shows up as "Network Error : null".
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            final k_2 alertDialogProfileNetworkError2 = new k_2(fragment.activity, 1);
            alertDialogProfileNetworkError2.p("Network Error : " + t.getLocalizedMessage());
            alertDialogProfileNetworkError2.n(fragment.getString(R.string.error_msg));
            alertDialogProfileNetworkError2.m(fragment.getString(R.string.ok));
            alertDialogProfileNetworkError2.k(fragment.getString(R.string.cancel));
            alertDialogProfileNetworkError2.q(true);
            alertDialogProfileNetworkError2.j(new FinishAppUpdateNetworkListener(this));
            alertDialogProfileNetworkError2.l(new RetryUpdateNetworkErrorListener(this, alertDialogProfileNetworkError2));
            alertDialogProfileNetworkError2.show();
        }
    }
}
