/*
 * Handles the Retrofit reply to a driving licence lookup for licenseNumber and stateCode. Both
 * entry points first close the fragment's progress dialog under the same owner-activity condition.
 * A 200 reply is decrypted, checked for IsValid and IsAuthorisedUser, then unpacked through
 * several JSON values that are themselves stored as strings and reparsed. It ends in a
 * non-cancelable dialog with the holder's photo, name, dates, vehicle classes, issuing office and
 * an Active or In-Active status. Failures and non-200 replies show an AlertDialogBuilder per error
 * kind, each with its own listener pair built from this callback.
 */
package app.broker;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.RoundedImageView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

import android.widget.Toast;

class DriverLicenseCallback implements Callback<JsonObject> {
    /**
     * Host fragment; supplies progressDialog and activity, and trackDriverLicense for retries.
     */
    final CustomerDashboardFragment fragment;
    /**
     * Kept with stateCode so a retry listener can reissue the same lookup; RetryCloseListener
     * passes both to trackDriverLicense.
     */
    final String licenseNumber;
    final String stateCode;

    DriverLicenseCallback(CustomerDashboardFragment fragment, String licenseNumber, String stateCode) {
        this.fragment = fragment;
        this.licenseNumber = licenseNumber;
        this.stateCode = stateCode;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The progress dialog is dismissed only if it has no owner activity and is still showing.
        if (fragment.progressDialog.getOwnerActivity() == null) {
            if (fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();
        }

        // SocketTimeoutException is a subclass of IOException, so it must be tested first.
        // Otherwise the IOException branch would take it and the timeout dialog would never show.
        // NoConnectionError is likewise tested ahead of IOException.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
            alertDialog.setTitle("Connection Timeout");
            alertDialog.setMessage(fragment.activity.getString(R.string.error_msg));
            alertDialog.setPositiveText(fragment.activity.getString(R.string.ok));
            alertDialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            // Each failure branch builds a fresh listener pair; the negative listener also
            // receives the dialog instance.
            alertDialog.setPositiveListener(new LicenseTimeoutExitListener(this));
            alertDialog.setNegativeListener(new LicenseTimeoutRetryListener(this, alertDialog));
            alertDialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
            alertDialog.setTitle("Check your internet connection");
            alertDialog.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveText(fragment.activity.getString(R.string.ok));
            alertDialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new LicenseConnectionErrorExitListener(this));
            alertDialog.setNegativeListener(new LicenseConnectionErrorRetryListener(this, alertDialog));
            alertDialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
            alertDialog.setTitle("Check your internet connection");
            alertDialog.setMessage(fragment.activity.getString(R.string.internet_error_msg));
            alertDialog.setPositiveText(fragment.activity.getString(R.string.ok));
            alertDialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new LicenseIoErrorExitListener(this));
            // RetryCloseListener reruns trackDriverLicense with the stored licence and state, then
            // dismisses this dialog.
            alertDialog.setNegativeListener(new CustomerDashboardFragment$DriverLicenseCallback$RetryCloseListener(this, alertDialog));
            alertDialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println(
                    "Network Error :: "
                            + t.getLocalizedMessage());
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
            // The title carries the localized message, for example "Network Error : reset"; a null
            // message prints as "null".
            alertDialog.setTitle("Network Error : " + t.getLocalizedMessage());
            alertDialog.setMessage(fragment.activity.getString(R.string.error_msg));
            alertDialog.setPositiveText(fragment.activity.getString(R.string.ok));
            alertDialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            // ExitAppListener calls finishAffinity on the fragment's activity.
            alertDialog.setPositiveListener(new CustomerDashboardFragment$DriverLicenseCallback$ExitAppListener(this));
            alertDialog.setNegativeListener(new LicenseNetworkErrorRetryListener(this, alertDialog));
            alertDialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call,
                           Response<JsonObject> response) {
        if (fragment.progressDialog.getOwnerActivity() == null) {
            if (fragment.progressDialog.isShowing())
                fragment.progressDialog.dismiss();
        }

        JsonObject jsonObject = response.body();
        if (response.code() == 200) {
            try {
                // Turns the body into an org.json object; any missing key or wrong type in the
                // parsing below throws JSONException, which is caught at the end and only printed,
                // so the user sees no dialog or toast.
                JSONObject responseJson = new ApiRequestBuilder().decryptResponse(jsonObject);
                if (responseJson.getBoolean("IsValid")) {
                    if (responseJson.getBoolean("IsAuthorisedUser")) {
                        // org.json's getString yields the text "null" for a JSON null, so both an
                        // empty Result and that text are treated as no result and the top-level
                        // Message is toasted.
                        if (!responseJson.getString("Result").isEmpty() && !responseJson.getString("Result").equals("null")) {
                            // Result holds a JSON object serialized as a string, so it is parsed a
                            // second time; response, dldetobj, transReqObj, dlcovs, bioObj, dlobj
                            // and bioImgObj below are unpacked the same way.
                            JSONObject result = new JSONObject(responseJson.getString("Result"));

                            // error true: the nested message is toasted instead of the details
                            // dialog.
                            if (!result.getBoolean("error")) {

                                JSONArray responseJArr = new JSONArray(result.getString("response"));
                                // Only the first element of each array is used; an empty array
                                // makes getJSONObject(0) throw JSONException.
                                JSONObject responseJObj = responseJArr.getJSONObject(0);

                                JSONObject responseObj = new JSONObject(responseJObj.getString("response"));
                                JSONArray dldetobjJArr = new JSONArray(responseObj.getString("dldetobj"));
                                JSONObject dldetobj = dldetobjJArr.getJSONObject(0);

                                JSONArray transReqObjJArr = new JSONArray(dldetobj.getString("transReqObj"));
                                JSONObject transReqObj = transReqObjJArr.getJSONObject(0);

                                String olaCode = transReqObj.getString("olaCode");
                                String olaName = transReqObj.getString("olaOffName");

                                String vehicleClass = "";
                                // Joins every covabbrv with ", ": entries A and B give "A, B", and
                                // an empty array leaves vehicleClass empty; before display, spaces
                                // are stripped and one is put back after each comma, so "A, B"
                                // becomes "A,B" and then "A, B", and a space inside one
                                // abbreviation is lost.
                                JSONArray dlcovsJArr = new JSONArray(dldetobj.getString("dlcovs"));
                                for (int i = 0; i < dlcovsJArr.length(); i++) {
                                    JSONObject obj = dlcovsJArr.getJSONObject(i);

                                    if (vehicleClass.equals("")) {
                                        vehicleClass = obj.getString("covabbrv");
                                    } else {
                                        vehicleClass = vehicleClass + ", " + obj.getString("covabbrv");
                                    }
                                }

                                JSONObject bioObj = new JSONObject(dldetobj.getString("bioObj"));
                                String name = bioObj.getString("bioFullName");

                                JSONObject dlobj = new JSONObject(dldetobj.getString("dlobj"));
                                // validUpTo is reparsed below with the pattern "dd MMM, yyyy"; if
                                // AppUtil.formatDateMonthName produces text of another shape,
                                // parse throws ParseException and the status view keeps its layout
                                // text.
                                String issueDate = AppUtil.formatDateMonthName(dlobj.getString("dlIssuedt"));
                                String validUpTo = AppUtil.formatDateMonthName(dlobj.getString("dlNtValdtoDt"));
                                String dlNumber = dlobj.getString("dlLicno");

                                JSONObject bioImgObj = new JSONObject(dldetobj.getString("bioImgObj"));
                                String biPhotoBase64 = bioImgObj.getString("biPhoto");

                                final Dialog dialog = new Dialog(fragment.activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_view_driver_details);

                                RoundedImageView img = dialog.findViewById(R.id.imgProfile);
                                // Base64.DEFAULT decoding of the photo; BitmapFactory returns null
                                // when the bytes are not an image, and that null is passed to
                                // setImageBitmap.
                                byte[] decodedString = Base64.decode(biPhotoBase64, Base64.DEFAULT);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                img.setImageBitmap(decodedByte);

                                TextView tvStatus = dialog.findViewById(R.id.dlStatus);

                                // SimpleDateFormat uses the default locale here, so the month
                                // abbreviation in validUpTo must match that locale's names to
                                // parse.
                                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy");

                                Date date;
                                try {
                                    date = formatter.parse(validUpTo);

                                    // AppUtil.isAfter is given the current time and the parsed
                                    // date: true shows green Active, false red In-Active.
                                    if (AppUtil.isAfter(new Date(), date)) {
                                        tvStatus.setText("Active");
                                        tvStatus.setTextColor(Color.GREEN);
                                    } else {
                                        tvStatus.setText("In-Active");
                                        tvStatus.setTextColor(Color.RED);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                ((TextView) dialog.findViewById(R.id.dlNumber)).setText(dlNumber);
                                ((TextView) dialog.findViewById(R.id.name)).setText(name);
                                ((TextView) dialog.findViewById(R.id.issueDate)).setText(issueDate);
                                ((TextView) dialog.findViewById(R.id.validUpTo)).setText(validUpTo);
                                ((TextView) dialog.findViewById(R.id.vehicleClass)).setText(vehicleClass.replaceAll(" ", "").replaceAll(",", ", "));
                                ((TextView) dialog.findViewById(R.id.authorityCode)).setText(olaCode);
                                ((TextView) dialog.findViewById(R.id.authority)).setText(olaName);

                                // Cancel and outside touch are disabled below, so this button is
                                // the only way to close the details dialog.
                                Button btnClose = dialog.findViewById(R.id.btnClose);
                                btnClose.setOnClickListener(v -> dismissDialog(dialog, v));

                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                Toast.makeText(fragment.activity, result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(fragment.activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Unauthorised: the user is logged out and the Message is toasted on the
                        // activity, then finishAffinity closes it and the same-affinity activities
                        // beneath it.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    // IsValid false: only the server Message is shown.
                    Toast.makeText(fragment.activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Non-200 reply: the title joins the HTTP reason phrase and code, for example
            // "Internal Server Error - 500".
            AlertDialogBuilder alertDialog = new AlertDialogBuilder(fragment.activity, 1);
            alertDialog.setTitle(response.message() + " - " + response.code());
            alertDialog.setMessage(fragment.activity.getString(R.string.error_msg));

            alertDialog.setPositiveText(fragment.activity.getString(R.string.ok));
            alertDialog.setNegativeText(fragment.activity.getString(R.string.cancel));
            alertDialog.setCancelable(true);
            alertDialog.setPositiveListener(new LicenseServerErrorExitListener(this));
            alertDialog.setNegativeListener(new LicenseServerErrorRetryListener(this, alertDialog));
            alertDialog.show();
        }
    }

    /**
     * Click handler for the Close button; the view argument only fits the listener lambda shape.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
