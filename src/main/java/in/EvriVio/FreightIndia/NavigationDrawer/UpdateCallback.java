/*
 * Handles the result of the request that changes the user's email from the navigation drawer. Both
 * callbacks first dismiss the drawer's progress dialog, then either apply the decrypted reply or
 * open an alert dialog. On a confirmed update the new email is written to preferences and the
 * activity is recreated. On a refusal the server message is set as an error on the email field.
 * Each error dialog's confirm listener calls requestEmailVerification again with the stored email
 * and field, and its cancel listener calls finishAffinity.
 */
package in.EvriVio.FreightIndia.NavigationDrawer;

import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

/**
 * The email and its field are kept so that retries resend the same value and a refusal can be
 * shown on the same input.
 */
class UpdateCallback implements Callback<JsonObject> {
   final MaterialEditText emailField;
   final String email;
   final NavigationDrawer navigationDrawer;

   UpdateCallback(NavigationDrawer navigationDrawer, String email, MaterialEditText editText) {
      this.navigationDrawer = navigationDrawer;
      this.email = email;
      this.emailField = editText;

   }

   @Override
   public void onFailure(Call<JsonObject> call, Throwable throwable) {
      // The dismiss is skipped while the activity is finishing; progressDialog is expected to
      // exist before the call was sent.
      if (!this.navigationDrawer.isFinishing()) {
         if (this.navigationDrawer.progressDialog.isShowing()) {
            this.navigationDrawer.progressDialog.dismiss();
         }
      }

      // SocketTimeoutException extends IOException, so this test must stay ahead of the
      // IOException branch to keep the timeout title.
      if (throwable instanceof SocketTimeoutException) {
         AlertDialogBuilder dialog = new AlertDialogBuilder(this.navigationDrawer, 1);
         dialog.setTitleText("Connection Timeout");
         dialog.setContentText(this.navigationDrawer.getString(R.string.error_msg));
         dialog.setConfirmText(this.navigationDrawer.getString(R.string.ok));
         dialog.setCancelText(this.navigationDrawer.getString(R.string.cancel));
         dialog.showCancelButton(true);
         dialog.setCancelClickListener(new TimeoutExitListener(this));
         dialog.setConfirmClickListener(new TimeoutRetryListener(this, dialog));
         dialog.show();
      } else if (throwable instanceof NoConnectionError) {
         AlertDialogBuilder dialog = new AlertDialogBuilder(this.navigationDrawer, 1);
         dialog.setTitleText( "Check your internet connection");
         dialog.setContentText(this.navigationDrawer.getString(R.string.internet_error_msg));
         dialog.setConfirmText(this.navigationDrawer.getString(R.string.ok));
         dialog.setCancelText(this.navigationDrawer.getString(R.string.cancel));
         dialog.showCancelButton(true);
         dialog.setCancelClickListener(new InternetExitListener(this));
         dialog.setConfirmClickListener(new InternetRetryListener(this, dialog));
         dialog.show();
      } else if (throwable instanceof IOException) {
         AlertDialogBuilder dialog = new AlertDialogBuilder(this.navigationDrawer, 1);
         dialog.setTitleText("Check your internet connection");
         dialog.setContentText(this.navigationDrawer.getString(R.string.internet_error_msg));
         dialog.setConfirmText(this.navigationDrawer.getString(R.string.ok));
         dialog.setCancelText(this.navigationDrawer.getString(R.string.cancel));
         dialog.showCancelButton(true);
         dialog.setCancelClickListener(new IoExitListener(this));
         dialog.setConfirmClickListener(new IoRetryListener(this, dialog));
         dialog.show();
      } else if (call.isCanceled()) {
         System.out.println("Call was cancelled forcefully");
      } else {
         // The error text is logged, then reused in the dialog title, giving for example "Network
         // Error : timeout".
         StringBuilder builder = new StringBuilder();
         builder.append("Network Error :: ");
         builder.append(throwable.getLocalizedMessage());
         System.out.println(builder.toString());
         AlertDialogBuilder errorDialog = new AlertDialogBuilder(this.navigationDrawer, 1);
         builder = new StringBuilder();
         builder.append("Network Error : ");
         builder.append(throwable.getLocalizedMessage());
         errorDialog.setTitleText(builder.toString());
         errorDialog.setContentText(this.navigationDrawer.getString(R.string.error_msg));
         errorDialog.setConfirmText(this.navigationDrawer.getString(R.string.ok));
         errorDialog.setCancelText(this.navigationDrawer.getString(R.string.cancel));
         errorDialog.showCancelButton(true);
         errorDialog.setCancelClickListener(new NetworkErrorExitListener(this));
         errorDialog.setConfirmClickListener(new NetworkErrorRetryListener(this, errorDialog));
         errorDialog.show();
      }

   }

   @Override
   public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
      if (!this.navigationDrawer.isFinishing()) {
         if (this.navigationDrawer.progressDialog.isShowing()) {
            this.navigationDrawer.progressDialog.dismiss();
         }
      }

      // Only read for a 200 reply, because Retrofit leaves body() null for unsuccessful status
      // codes.
      JsonObject body = response.body();
      // Any other code, including other 2xx values, opens the retry dialog.
      if (response.code() == 200) {
         try {
            // A missing IsValid, IsAuthorisedUser, IsUpdate or Message key throws JSONException,
            // which is only printed, leaving the user with no feedback.
            JSONObject result = (new ApiRequestBuilder()).decryptResponse(body);
            if (result.getBoolean("IsValid")) {
               if (result.getBoolean("IsAuthorisedUser")) {
                  if (result.getBoolean("IsUpdate")) {
                     // The email is stored before recreate rebuilds the activity.
                     AppUtil.prefs.setEmail(this.email);
                     Toast.makeText(this.navigationDrawer, result.getString("Message"), Toast.LENGTH_SHORT).show();
                     this.navigationDrawer.recreate();
                  } else {
                     // A refused update keeps the current screen and puts the server's reason on
                     // the email field.
                     this.emailField.setError(result.getString("Message"));
                  }
               } else {
                  // An unauthorised session is logged out, then finishAffinity closes the drawer
                  // and the activities beneath it in the task.
                  AppUtil.logoutUser(this.navigationDrawer);
                  Toast.makeText(this.navigationDrawer, result.getString("Message"), Toast.LENGTH_SHORT).show();
                  this.navigationDrawer.finishAffinity();
               }
            } else {
               Toast.makeText(this.navigationDrawer, result.getString("Message"), Toast.LENGTH_SHORT).show();
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      } else {
         AlertDialogBuilder errorDialog = new AlertDialogBuilder(this.navigationDrawer, 1);
         StringBuilder builder = new StringBuilder();
         builder.append(response.message());
         builder.append(" - ");
         // The title reads like "Internal Server Error - 500": status text, a dash, then the code.
         builder.append(response.code());
         errorDialog.setTitleText(builder.toString());
         errorDialog.setContentText(this.navigationDrawer.getString(R.string.error_msg));
         errorDialog.setConfirmText(this.navigationDrawer.getString(R.string.ok));
         errorDialog.setCancelText(this.navigationDrawer.getString(R.string.cancel));
         errorDialog.showCancelButton(true);
         errorDialog.setCancelClickListener(new HttpErrorExitListener(this));
         errorDialog.setConfirmClickListener(new HttpErrorRetryListener(this, errorDialog));
         errorDialog.show();
      }

   }
}
