package app.broker;

import toast.ToastHelper;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiRequestBuilder;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.RoundedImageView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import dialog.AlertDialogBuilder;

/**
 * Handles the driving-licence lookup reply. It keeps the licence number and birth date so every
 * retry action can send the same verification request again.
 */
class DriverDetailsCallback implements ApiCallback<JsonObject> {

    final BookingAgentFragment fragment;
    final String licenseNumber;
    final String dateOfBirth;

    DriverDetailsCallback(BookingAgentFragment fragment, String licenseNumber, String dateOfBirth) {
        this.fragment = fragment;
        this.licenseNumber = licenseNumber;
        this.dateOfBirth = dateOfBirth;
    }

    @Override
    public void onFailure(ApiCall<JsonObject> call, Throwable t) {

        // The progress dialog is dismissed here only when it has no owner activity and is still
        // showing. In every other case it is left untouched.
        if (fragment.progressDialog.getOwnerActivity() == null) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        }

        // SocketTimeoutException is a subclass of IOException, so it must be tested before the
        // IOException branch or timeouts would get the internet-connection dialog.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogBuilder.setTitle("Connection Timeout");
            alertDialogBuilder.setMessage(fragment.getString(R.string.error_msg));
            alertDialogBuilder.setPositiveButton(fragment.getString(R.string.ok));
            alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancel));
            alertDialogBuilder.setCancelable(true);
            // The positive button finishes the task's activities and the negative button repeats
            // the verification. Every failure branch wires its buttons this way.
            alertDialogBuilder.setPositiveListener(new DriverExitOnTimeout(this));
            alertDialogBuilder.setNegativeListener(new DriverRetryOnTimeout(this, alertDialogBuilder));
            alertDialogBuilder.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogBuilder.setTitle("Check your internet connection");
            alertDialogBuilder.setMessage(fragment.getString(R.string.internet_error_msg));
            alertDialogBuilder.setPositiveButton(fragment.getString(R.string.ok));
            alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancel));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveListener(new DriverExitOnConnectivityError(this));
            alertDialogBuilder.setNegativeListener(new DriverRetryOnConnectivityError(this, alertDialogBuilder));
            alertDialogBuilder.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
            alertDialogBuilder.setTitle("Check your internet connection");
            alertDialogBuilder.setMessage(fragment.getString(R.string.internet_error_msg));
            alertDialogBuilder.setPositiveButton(fragment.getString(R.string.ok));
            alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancel));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveListener(new DriverExitOnIoError(this));
            alertDialogBuilder.setNegativeListener(new DriverRetryOnIoError(this, alertDialogBuilder));
            alertDialogBuilder.show();
        } else {
            // A cancelled call shows no dialog, only a log line.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
                alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                alertDialogBuilder.setMessage(fragment.getString(R.string.error_msg));
                alertDialogBuilder.setPositiveButton(fragment.getString(R.string.ok));
                alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancel));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveListener(new DriverExitOnNetworkError(this));
                alertDialogBuilder.setNegativeListener(new DriverRetryOnNetworkError(this, alertDialogBuilder));
                alertDialogBuilder.show();
            }
        }
    }

    @Override
    public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {

        if (fragment.progressDialog.getOwnerActivity() == null) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        }

        JsonObject jsonObject = response.body();

        // Only exactly 200 counts as success. Every other code goes to the retry dialog below.
        if (response.code() == 200) {
            try {

                // Any missing key or malformed string in the nested reply throws JSONException,
                // which is only printed, so the user sees no dialog or toast.
                JSONObject jsonObject1 = new ApiRequestBuilder().decryptResponse(jsonObject);
                if (jsonObject1.getBoolean("IsValid")) {
                    if (jsonObject1.getBoolean("IsAuthorisedUser")) {
                        // org.json returns the text "null" for a JSON null, so both an empty and a
                        // null Result fall through to the Message toast.
                        if (!jsonObject1.getString("Result").isEmpty() && !jsonObject1.getString("Result").equals("null")) {
                            JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("Result"));
                            if (!jsonObject2.getBoolean("error")) {

                                JSONArray array = new JSONArray(jsonObject2.getString("response"));
                                JSONObject jsonObject3 = array.getJSONObject(0);
                                // Unlike the vehicle lookup, this inner payload is parsed as JSON
                                // directly.
                                JSONObject respObj = new JSONObject(jsonObject3.getString("response"));

                                // dldetobj and transReqObj are JSON arrays carried as strings, and
                                // only the first element of each is read. An empty array throws
                                // and ends in the catch.
                                JSONObject respObj1 = new JSONArray(respObj.getString("dldetobj")).getJSONObject(0);
                                JSONObject transReqObj = (new JSONArray(respObj1.getString("transReqObj"))).getJSONObject(0);
                                String authorityCode = transReqObj.getString("olaCode");
                                String authority = transReqObj.getString("olaOffName");

                                // Joins the covabbrv values with ", ". For example, LMV and MCWG
                                // give "LMV, MCWG", and an empty array gives "".
                                JSONArray dlClassesJSONArray = new JSONArray(respObj1.getString("dlcovs"));
                                String dlClasses = "";
                                for (int i = 0; i < dlClassesJSONArray.length(); i++) {
                                    JSONObject dlClassObject = dlClassesJSONArray.getJSONObject(i);
                                    if (dlClasses.equals("")) {
                                        dlClasses = dlClassObject.getString("covabbrv");
                                    } else {
                                        dlClasses += ", " + dlClassObject.getString("covabbrv");
                                    }
                                }

                                JSONObject bioObj = new JSONObject(respObj1.getString("bioObj"));
                                String bioFullName = bioObj.getString("bioFullName");
                                JSONObject dlObj = new JSONObject(respObj1.getString("dlobj"));
                                String issueDate = AppUtil.formatDateMonthName(dlObj.getString("dlIssuedt"));
                                // This formatted string is parsed again below, so its format must
                                // match "dd MMM, yyyy".
                                String validUpTo = AppUtil.formatDateMonthName(dlObj.getString("dlNtValdtoDt"));
                                String dlNumber = dlObj.getString("dlLicno");

                                JSONObject bioImgObj = new JSONObject(respObj1.getString("bioImgObj"));
                                String biPhoto = bioImgObj.getString("biPhoto");

                                final Dialog dialog = new Dialog(fragment.activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_view_driver_details);

                                // The cast requires the layout's imgProfile view to be a
                                // RoundedImageView, or it throws ClassCastException.
                                ImageView imgProfile = (RoundedImageView) dialog.findViewById(R.id.imgProfile);
                                // biPhoto holds Base64 image bytes. If BitmapFactory cannot decode
                                // them, it returns null and the view shows no image.
                                byte[] decodedString = Base64.decode(biPhoto, Base64.DEFAULT);
                                imgProfile.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));

                                TextView tvStatus = ((TextView) dialog.findViewById(R.id.dlStatus));
                                // This pattern parses text like "05 Jan, 2030" in the default
                                // locale. A mismatch only prints the ParseException and leaves the
                                // status text unset.
                                DateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
                                try {
                                    Date toDate = sdf.parse(validUpTo);
                                    // When AppUtil.isAfter(now, validUpTo) returns true, the
                                    // status shows green "Active"; otherwise it shows red
                                    // "In-Active".
                                    if (AppUtil.isAfter(new Date(), toDate)) {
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
                                ((TextView) dialog.findViewById(R.id.name)).setText(bioFullName);
                                ((TextView) dialog.findViewById(R.id.issueDate)).setText(issueDate);
                                ((TextView) dialog.findViewById(R.id.validUpTo)).setText(validUpTo);
                                ((TextView) dialog.findViewById(R.id.vehicleClass)).setText(dlClasses.replaceAll(" ", "").replaceAll(",", ", "));
                                ((TextView) dialog.findViewById(R.id.authorityCode)).setText(authorityCode);
                                ((TextView) dialog.findViewById(R.id.authority)).setText(authority);

                                ((Button) dialog.findViewById(R.id.btnClose)).setOnClickListener(view -> {
                                    dialog.dismiss();
                                });

                                //now that the dialog is set up, it's time to show it
                                dialog.setCanceledOnTouchOutside(false);
                                // Together with the line above, this means only btnClose can
                                // dismiss the dialog; back and outside touches are ignored.
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                ToastHelper.makeText(fragment.activity, jsonObject2.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ToastHelper.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // An unauthorised user is logged out before the task's activities are
                        // finished. The toast shows the server's Message.
                        AppUtil.logoutUser(fragment.activity);
                        ToastHelper.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                        (fragment.activity).finishAffinity();
                    }
                } else {
                    // For an invalid envelope, only the server's Message is shown and the screen
                    // stays open.
                    ToastHelper.makeText(fragment.activity, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(fragment.activity, 1);
            // The title combines status text and code, for example "Not Found - 404".
            alertDialogBuilder.setTitle(response.statusMessage() + " - " + response.code());
            alertDialogBuilder.setMessage(fragment.getString(R.string.error_msg));
            alertDialogBuilder.setPositiveButton(fragment.getString(R.string.ok));
            alertDialogBuilder.setNegativeButton(fragment.getString(R.string.cancel));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveListener(new DriverExitOnStatusError(this));
            alertDialogBuilder.setNegativeListener(new DriverRetryOnStatusError(this, alertDialogBuilder));
            alertDialogBuilder.show();
        }
    }
}
