package in.EvriVio.FreightIndia.loadboard;

import android.content.Intent;
import android.widget.Toast;

import app.api.ApiRequestBuilder;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.AddTruckDetailSpacial;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to the request sent by BookingClickListener. A 200 reply is decrypted and, if
 * valid and authorised, the row's load details are copied into intent extras and
 * AddTruckDetailSpacial is started; an unauthorised reply logs the user out and closes the
 * activities. A non-200 reply or a transport failure gets a dialog whose OK button closes the
 * activities and whose Cancel button resends the request through the matching Retry listener.
 * Because the listener's position is read again here, the adapter's items must still hold that row
 * when the reply arrives.
 */
class BookingResponseCallback implements Callback<JsonObject> {
    final BookingClickListener bookingClickListener;

    BookingResponseCallback(BookingClickListener clickListener) {
        bookingClickListener = clickListener;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Retrofit gives a null body for unsuccessful replies, so body is only used inside the 200
        // branch; other 2xx codes such as 201 fall to the error dialog.
        JsonObject body = response.body();
        if (response.code() == 200) {
            JSONObject responseDecrypted = new ApiRequestBuilder().decryptResponse(body);
            try {
                // getBoolean throws JSONException when IsValid or IsAuthorisedUser is missing or
                // not a boolean, which lands in the catch below with no message to the user.
                if (responseDecrypted.getBoolean("IsValid")) {
                    if (responseDecrypted.getBoolean("IsAuthorisedUser")) {
                        Intent intent = new Intent(bookingClickListener.loadAdapter.loadBoard.activity, AddTruckDetailSpacial.class);

                        // The same id goes out twice: an id of 1234 gives PostingId "LS1234" and
                        // LoadPostFreightId "1234".
                        intent.putExtra("PostingId", "LS" +
                                bookingClickListener.loadAdapter.items.get(bookingClickListener.position).m_LoadPostId);
                        intent.putExtra("LoadPostFreightId", Integer.toString(bookingClickListener.loadAdapter.items.get(bookingClickListener.position).m_LoadPostId));
                        intent.putExtra("SourceCity", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).SourceCity);
                        intent.putExtra("DestinationCity", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).DestinationCity);
                        intent.putExtra("TruckType", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).TruckType);
                        intent.putExtra("Weight", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).WeightCombo);
                        // Only a literal T00:00:00 suffix is stripped to leave the date part; any
                        // other time of day stays in the string unchanged.
                        intent.putExtra("ScheduleDate", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).m_ScheduleDate.replace("T00:00:00", ""));
                        intent.putExtra("Material", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).MaterialType);
                        intent.putExtra("RequiredTruck", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).RequiredTruck);
                        intent.putExtra("Quot", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).Quot);
                        intent.putExtra("POId", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).m_PO_ID);
                        intent.putExtra("Freight", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).Freight);
                        intent.putExtra("unitItem", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).unitItem);
                        intent.putExtra("unitID", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).unitID);
                        intent.putExtra("PaymentCondition", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).m_PaymentCondition);
                        // Renaming any extra key changes what the started activity finds under
                        // that key.
                        intent.putExtra("LOGINID", bookingClickListener.loadAdapter.items.get(bookingClickListener.position).m_LoginID);

                        bookingClickListener.loadAdapter.loadBoard.activity.startActivity(intent);
                    } else {
                        // The unauthorised path logs out first, then shows the server Message as a
                        // short toast, then ends this activity and those below it with the same
                        // affinity.
                        AppUtil.logoutUser(bookingClickListener.loadAdapter.loadBoard.activity);
                        Toast.makeText(bookingClickListener.loadAdapter.loadBoard.activity, responseDecrypted.getString("Message"), Toast.LENGTH_SHORT).show();
                        bookingClickListener.loadAdapter.loadBoard.activity.finishAffinity();
                    }
                } else {
                    // A reply with IsValid false only shows the server Message as a long toast;
                    // the screen stays open.
                    Toast.makeText(bookingClickListener.loadAdapter.loadBoard.activity, responseDecrypted.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed decrypted reply is only printed to the log, and nothing changes on
                // screen.
                e.printStackTrace();
            }
        } else {
            // Title joins the HTTP reason phrase and code, for example "Internal Server Error -
            // 500".
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(bookingClickListener.loadAdapter.loadBoard.activity, 1);
            alertDialog.setTitle(response.message() + " - " + response.code());
            alertDialog.setMessage(bookingClickListener.loadAdapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setPositiveButton(bookingClickListener.loadAdapter.loadBoard.getString(R.string.ok));
            alertDialog.setNegativeButton(bookingClickListener.loadAdapter.loadBoard.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            // The OK (positive) button exits through finishAffinity, while Cancel (negative)
            // retries. The dialog is passed to the retry listener so that it can dismiss this same
            // instance.
            alertDialog.setPositiveListener(new ExitResponseErrorListener(this));
            alertDialog.setNegativeListener(new RetryResponseErrorListener(this, alertDialog));

            alertDialog.show();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // SocketTimeoutException is a subclass of IOException, so this test must stay ahead of the
        // IOException branch, or timeouts would get the connection title instead.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(bookingClickListener.loadAdapter.loadBoard.activity, 1);
            alertDialog.setTitle("Connection Timeout");
            alertDialog.setMessage(bookingClickListener.loadAdapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setPositiveButton(bookingClickListener.loadAdapter.loadBoard.getString(R.string.ok));
            alertDialog.setNegativeButton(bookingClickListener.loadAdapter.loadBoard.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new ExitTimeoutListener(this));
            alertDialog.setNegativeListener(new RetryTimeoutListener(this, alertDialog));

            alertDialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(bookingClickListener.loadAdapter.loadBoard.activity, 1);
            alertDialog.setTitle("Check your internet connection");
            alertDialog.setMessage(bookingClickListener.loadAdapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setPositiveButton(bookingClickListener.loadAdapter.loadBoard.getString(R.string.ok));
            alertDialog.setNegativeButton(bookingClickListener.loadAdapter.loadBoard.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new ExitVolleyErrorListener(this));
            alertDialog.setNegativeListener(new RetryVolleyErrorListener(this, alertDialog));

            alertDialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(bookingClickListener.loadAdapter.loadBoard.activity, 1);
            alertDialog.setTitle("Check your internet connection");
            alertDialog.setMessage(bookingClickListener.loadAdapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setPositiveButton(bookingClickListener.loadAdapter.loadBoard.getString(R.string.ok));
            alertDialog.setNegativeButton(bookingClickListener.loadAdapter.loadBoard.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new ExitIoErrorListener(this));
            alertDialog.setNegativeListener(new RetryIoErrorListener(this, alertDialog));

            alertDialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            // When getLocalizedMessage returns null, both the log line and the title print the
            // word null.
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(bookingClickListener.loadAdapter.loadBoard.activity, 1);
            alertDialog.setTitle("Network Error : " + t.getLocalizedMessage());
            alertDialog.setMessage(bookingClickListener.loadAdapter.loadBoard.getString(R.string.error_msg));
            alertDialog.setPositiveButton(bookingClickListener.loadAdapter.loadBoard.getString(R.string.ok));
            alertDialog.setNegativeButton(bookingClickListener.loadAdapter.loadBoard.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new ExitNetworkErrorListener(this));
            alertDialog.setNegativeListener(new RetryNetworkErrorListener(this, alertDialog));

            alertDialog.show();
        }
    }
}
