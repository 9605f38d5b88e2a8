/*
 * Receives the result of the accept request that PostSubmitListener enqueues, and both callbacks
 * start by dismissing the board's shared loading dialog. A failure or any non-200 reply builds an
 * alert whose positive button finishes the activity and whose negative button calls submitPost
 * again and closes that alert. A 200 reply is decrypted, and its IsValid, IsAuthorisedUser and
 * IsAllowed flags decide the outcome. Every path reaches the fragment, activity, row holder and
 * condition dialog through submitListener, and each submitPost call creates its own instance of
 * this callback.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.view.View;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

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

class PostResponseCallback implements Callback<JsonObject> {
    final PostSubmitListener submitListener;

    PostResponseCallback(PostSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Picks the alert by the failure's type. A cancelled call that is none of the first three
     * types shows no alert at all.
     */
    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Hides the spinner before any alert appears so it is not left over the retry choice; a
        // retry shows it again through submitPost.
        if (submitListener.forgotListener.adapter.board.loadingDialog.isShowing()) {
            submitListener.forgotListener.adapter.board.loadingDialog.dismiss();
        }
        // SocketTimeoutException is itself an IOException, so this test must stay ahead of the
        // IOException branch, or timeouts would get the generic connection title and listeners.
        if (t instanceof SocketTimeoutException) {
            // Instantiate the builder
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(submitListener.forgotListener.adapter.board.activity, 1);

            // Set Title
            alertDialog.setTitle("Connection Timeout");

            // Set Description
            alertDialog.setMessage(submitListener.forgotListener.adapter.board.getString(R.string.error_msg));
            alertDialog.setPositiveButton(submitListener.forgotListener.adapter.board.getString(R.string.ok));
            alertDialog.setNegativeButton(submitListener.forgotListener.adapter.board.getString(R.string.cancel));
            alertDialog.showCancelButton(true);

            // Positive button closes the app
            alertDialog.setPositiveListener(new TimeoutExitListener(PostResponseCallback.this));


            // Negative button retries the request
            alertDialog.setNegativeListener(new TimeoutRetryListener(PostResponseCallback.this, alertDialog));
            // A new alert is built for each failure, and the retry listener is given this same
            // alert so it can close it after resubmitting.
            alertDialog.show();
        } else if (t instanceof NoConnectionError) {
            // Instantiate the builder
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(submitListener.forgotListener.adapter.board.activity, 1);

            // Set Title
            alertDialog.setTitle("Check your internet connection");

            // Set Description
            alertDialog.setMessage(submitListener.forgotListener.adapter.board.getString(R.string.error_msg));
            alertDialog.setPositiveButton(submitListener.forgotListener.adapter.board.getString(R.string.ok));
            alertDialog.setNegativeButton(submitListener.forgotListener.adapter.board.getString(R.string.cancel));
            alertDialog.showCancelButton(true);


            // Each failure type has its own pair of listeners, but every exit listener calls
            // finishAffinity and every retry listener calls submitPost and then closes its alert.
            alertDialog.setPositiveListener(new ConnectionExitListener(PostResponseCallback.this));


            // Handle the negative button click
            alertDialog.setNegativeListener(new ConnectionRetryListener(PostResponseCallback.this, alertDialog));
            alertDialog.show();

        } else if (t instanceof IOException) {
            // Instantiate the builder
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(submitListener.forgotListener.adapter.board.activity, 1);

            // Set Title
            alertDialog.setTitle("Check your internet connection");

            // Set Description
            alertDialog.setMessage(submitListener.forgotListener.adapter.board.getString(R.string.error_msg));
            // Set Positive button
            alertDialog.setPositiveButton(submitListener.forgotListener.adapter.board.getString(R.string.ok));
            // Set Negative button
            alertDialog.setNegativeButton(submitListener.forgotListener.adapter.board.getString(R.string.cancel));
            // Reached by any IOException that is not a SocketTimeoutException.
            alertDialog.showCancelButton(true);

            // Handle positive button click
            alertDialog.setPositiveListener(new IoExitListener(PostResponseCallback.this));

            // Handle the negative button click
            alertDialog.setNegativeListener(new IoRetryListener(PostResponseCallback.this, alertDialog));
            alertDialog.show();

        } else {
            // Check if the call was canceled
            if (call.isCanceled()) {
                // Call was cancelled
                System.out.println("Call was cancelled forcefully");
            } else {
                // getLocalizedMessage may return null, and string concatenation then gives the
                // text "Network Error : null" in both the log and the title.
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                // Instantiate the builder
                final AlertDialogBuilder alertDialog = new AlertDialogBuilder(submitListener.forgotListener.adapter.board.activity, 1);

                // Set Title
                alertDialog.setTitle("Network Error : " + t.getLocalizedMessage());

                // Set Description
                alertDialog.setMessage(submitListener.forgotListener.adapter.board.getString(R.string.error_msg));

                // Set Positive button
                alertDialog.setPositiveButton(submitListener.forgotListener.adapter.board.getString(R.string.ok));

                // Set Negative button
                alertDialog.setNegativeButton(submitListener.forgotListener.adapter.board.getString(R.string.cancel));

                alertDialog.showCancelButton(true);


                alertDialog.setPositiveListener(new NetworkErrorExitListener(PostResponseCallback.this));

                // Handle the negative button click
                alertDialog.setNegativeListener(new NetworkErrorRetryListener(PostResponseCallback.this, alertDialog));
                alertDialog.show();
            }
        }
    }

    /**
     * Only HTTP 200 counts as success. Every other status, including other 2xx codes, gets the
     * error alert with the exit and retry choices.
     */
    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (submitListener.forgotListener.adapter.board.loadingDialog.isShowing()) {
            submitListener.forgotListener.adapter.board.loadingDialog.dismiss();
        }
        // body() is read here but used only inside the 200 branch; Retrofit returns null for
        // unsuccessful responses.
        JsonObject responseBody = response.body();
        if (response.code() == 200) {
            JSONObject secondencryptedResponse = null;
            try {
                // getBoolean and getString throw JSONException when a key is missing or has the
                // wrong type, and that lands in the catch below.
                secondencryptedResponse = new ApiRequestBuilder().decryptResponse(responseBody);

                // Outcomes: if IsValid is false, only Message is shown. If IsValid is true but
                // IsAuthorisedUser is false, the user is logged out and the app closes. If all
                // three flags are true, the row's quote button is hidden, Message is shown and the
                // condition dialog closes. If only IsAllowed is false, nothing happens and the
                // dialog stays open.
                if (secondencryptedResponse.getBoolean("IsValid")) {
                    if (secondencryptedResponse.getBoolean("IsAuthorisedUser")) {
                        if (secondencryptedResponse.getBoolean("IsAllowed")) {
                            submitListener.forgotListener.holder.getQuoteButton.setVisibility(View.GONE);
                            Toast.makeText(submitListener.forgotListener.adapter.board.activity, secondencryptedResponse.getString("Message"), Toast.LENGTH_LONG).show();
                            // The dialog is dismissed only here, so every other outcome leaves it
                            // open for another Submit.
                            submitListener.conditionDialog.dismiss();
                        }
                    } else {
                        // The unauthorised user is logged out first, then shown the server's
                        // Message, and then every same-affinity activity is finished.
                        AppUtil.logoutUser(submitListener.forgotListener.adapter.board.activity);

                        Toast.makeText(submitListener.forgotListener.adapter.board.activity, secondencryptedResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                        submitListener.forgotListener.adapter.board.activity.finishAffinity();
                    }
                } else {
                    Toast.makeText(submitListener.forgotListener.adapter.board.activity, secondencryptedResponse.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the user sees no message and the condition
                // dialog stays open.
                e.printStackTrace();
            }

        } else {
            // Instantiate the builder
            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(submitListener.forgotListener.adapter.board.activity, 1);

            // Set Title
            alertDialog.setTitle(response.message() + " - " + response.code());

            // Set Description
            alertDialog.setMessage(submitListener.forgotListener.adapter.board.getString(R.string.error_msg));

            // Set Positive button
            alertDialog.setPositiveButton(submitListener.forgotListener.adapter.board.getString(R.string.ok));

            // Set Negative button
            alertDialog.setNegativeButton(submitListener.forgotListener.adapter.board.getString(R.string.cancel));

            // The title set above joins the HTTP reason phrase and the code, so a 500 with the
            // reason "Internal Server Error" reads "Internal Server Error - 500".
            alertDialog.showCancelButton(true);


            alertDialog.setPositiveListener(new ResponseExitListener(PostResponseCallback.this));


            // A retry goes back through submitPost, which rebuilds the request from the item
            // currently at the row's position.
            alertDialog.setNegativeListener(new ResponseRetryListener(PostResponseCallback.this, alertDialog));
            alertDialog.show();
        }
    }
}
