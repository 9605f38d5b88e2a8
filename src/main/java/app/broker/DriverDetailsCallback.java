/*
 * Handles the reply to a driving-licence lookup. On success it decrypts the payload, walks nested
 * JSON strings down to the licence record, and shows the holder's photo, name, dates, vehicle
 * classes and issuing office in a dialog. Application-level rejections become toasts, and an
 * unauthorised user is logged out before the task's activities are finished. Transport failures
 * and non-200 replies open an error dialog: its cancel button finishes the activities through an
 * exit listener, and its confirm button resends the licence number and birth date held here
 * through a retry listener. Both callbacks first dismiss the fragment's progress dialog, but only
 * when it is showing and getOwnerActivity() is null.
 */
package app.broker;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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

import app.api.ApiRequestBuilder;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import dialog.AlertDialogBuilder;

/**
 * Retrofit calls exactly one of onResponse or onFailure for each enqueued call.
 */
class DriverDetailsCallback implements Callback<JsonObject> {
    /**
     * Shared with every exit and retry listener, which reach the activity and submitDrivingLicense
     * through it; both callbacks also read its progressDialog.
     */
    final DashboardFragment fragment;
    /**
     * Kept together with birthDate only so a retry can resend the same request unchanged.
     */
    final String licenseNo;
    final String birthDate;

    DriverDetailsCallback(DashboardFragment fragment, String licenseNo, String birthDate) {
        this.fragment = fragment;
        this.licenseNo = licenseNo;
        this.birthDate = birthDate;
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // Runs before any branch so the spinner is already gone when an error dialog appears.
        if (fragment.progressDialog.getOwnerActivity() == null && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        // SocketTimeoutException is an IOException, so this test must come before the IOException
        // branch, or a timeout would get the connection message instead.
        if (t instanceof SocketTimeoutException) {
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(fragment.activity, 1);
            errorDialog.setTitleText("Connection Timeout");
            errorDialog.setContentText(fragment.activity.getString(R.string.error_msg));
            errorDialog.setConfirmText(fragment.activity.getString(R.string.ok));
            errorDialog.setCancelText(fragment.activity.getString(R.string.cancel));
            errorDialog.showCancelButton(true);
            // Cancel closes the activity and those below it that share its affinity; confirm
            // resends the same licence and closes this dialog.
            errorDialog.setCancelClickListener(new DriverExitOnTimeout(this));
            errorDialog.setConfirmClickListener(new DriverRetryOnTimeout(this, errorDialog));
            errorDialog.show();
        } else if (t instanceof NoConnectionError) {
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(fragment.activity, 1);
            errorDialog.setTitleText("Check your internet connection");
            errorDialog.setContentText(fragment.activity.getString(R.string.internet_error_msg));
            errorDialog.setConfirmText(fragment.activity.getString(R.string.ok));
            errorDialog.setCancelText(fragment.activity.getString(R.string.cancel));
            errorDialog.showCancelButton(true);
            errorDialog.setCancelClickListener(new DriverExitOnConnectionError(this));
            errorDialog.setConfirmClickListener(new DriverRetryOnConnectionError(this, errorDialog));
            errorDialog.show();
        } else if (t instanceof IOException) {
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(fragment.activity, 1);
            errorDialog.setTitleText("Check your internet connection");
            errorDialog.setContentText(fragment.activity.getString(R.string.internet_error_msg));
            errorDialog.setConfirmText(fragment.activity.getString(R.string.ok));
            errorDialog.setCancelText(fragment.activity.getString(R.string.cancel));
            errorDialog.showCancelButton(true);
            errorDialog.setCancelClickListener(new DriverExitOnIoError(this));
            errorDialog.setConfirmClickListener(new DriverRetryOnIoError(this, errorDialog));
            errorDialog.show();
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(fragment.activity, 1);
            // If getLocalizedMessage() returns null, string concatenation turns the title into
            // "Network Error : null".
            errorDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
            errorDialog.setContentText(fragment.activity.getString(R.string.error_msg));
            errorDialog.setConfirmText(fragment.activity.getString(R.string.ok));
            errorDialog.setCancelText(fragment.activity.getString(R.string.cancel));
            errorDialog.showCancelButton(true);
            errorDialog.setCancelClickListener(new DriverExitOnNetworkError(this));
            errorDialog.setConfirmClickListener(new DriverRetryOnNetworkError(this, errorDialog));
            errorDialog.show();
        }
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (fragment.progressDialog.getOwnerActivity() == null && fragment.progressDialog.isShowing())
            fragment.progressDialog.dismiss();
        // The body is read before the status check, but it is used only on the 200 path.
        JsonObject jsonResponse = response.body();
        // Only exactly 200 is parsed; any other code, including other 2xx codes, falls through to
        // the error dialog below.
        if (response.code() == 200) {
            try {
                // A missing key or malformed text anywhere in the chain below throws
                // JSONException, which is only printed. The user then sees nothing, because the
                // spinner is already dismissed.
                JSONObject data = new ApiRequestBuilder().decryptResponse(jsonResponse);
                if (data.getBoolean("IsValid")) {
                    if (data.getBoolean("IsAuthorisedUser")) {
                        // An empty Result, or the literal text "null", is treated as having no
                        // data, and the server's Message is shown instead.
                        if (!data.getString("Result").isEmpty() && !data.getString("Result").equals("null")) {
                            JSONObject result = new JSONObject(data.getString("Result"));
                            if (!result.getBoolean("error")) {
                                // Each level stores its payload as JSON text inside a string, so
                                // every level is parsed again. Only element 0 of the array is
                                // read, and an empty array throws JSONException.
                                JSONObject responseArray = new JSONArray(result.getString("response")).getJSONObject(0);
                                JSONObject dlResponse = new JSONObject(responseArray.getString("response"));

                                // dldetobj and transReqObj are also arrays held as text, and again
                                // only their first element is used.
                                JSONObject dlDetail = new JSONArray(dlResponse.getString("dldetobj")).getJSONObject(0);
                                JSONObject transReqObj = new JSONArray(dlDetail.getString("transReqObj")).getJSONObject(0);
                                String olaCode = transReqObj.getString("olaCode");
                                String olaOffName = transReqObj.getString("olaOffName");
                                JSONArray vehicleCategory = new JSONArray(dlDetail.getString("dlcovs"));
                                String vClass = "";
                                // Joins the covabbrv codes with ", ", so [LMV, MC WG] gives "LMV,
                                // MC WG". The view later strips every space and re-adds one after
                                // each comma, turning that into "LMV, MCWG". An empty dlcovs array
                                // leaves vClass empty.
                                for (int i = 0; i < vehicleCategory.length(); i++) {
                                    JSONObject vCat = vehicleCategory.getJSONObject(i);
                                    // An empty first code keeps vClass empty, so the next code is
                                    // appended without a leading comma.
                                    if (vClass.equals("")) {
                                        vClass = vCat.getString("covabbrv");
                                    } else {
                                        vClass = vClass + ", " + vCat.getString("covabbrv");
                                    }
                                }

                                JSONObject bioObj = new JSONObject(dlDetail.getString("bioObj"));
                                String fullName = bioObj.getString("bioFullName");

                                JSONObject dlObject = new JSONObject(dlDetail.getString("dlobj"));
                                // validUpto must come out of AppUtil.formatDateMonthName in the
                                // "dd MMM, yyyy" pattern parsed below, or the status check fails
                                // to parse it.
                                String issueDate = AppUtil.formatDateMonthName(dlObject.getString("dlIssuedt"));
                                String validUpto = AppUtil.formatDateMonthName(dlObject.getString("dlNtValdtoDt"));
                                String dlNo = dlObject.getString("dlLicno");

                                JSONObject bioImgObj = new JSONObject(dlDetail.getString("bioImgObj"));
                                String image = bioImgObj.getString("biPhoto");

                                Dialog dialog = new Dialog(fragment.activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_view_driver_details);

                                RoundedImageView imgProfile = dialog.findViewById(R.id.imgProfile);
                                // biPhoto holds Base64 image bytes. BitmapFactory.decodeByteArray
                                // returns null when they are not a decodable image, which leaves
                                // the view without a bitmap.
                                byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                imgProfile.setImageBitmap(decodedByte);

                                TextView tvDlStatus = dialog.findViewById(R.id.dlStatus);
                                // Parses the formatted date back, for example "05 Mar, 2030",
                                // using the default locale's month names. The status reads Active
                                // when AppUtil.isAfter(today, validUptoDate) returns true.
                                DateFormat df = new SimpleDateFormat("dd MMM, yyyy");
                                try {
                                    Date validUptoDate = df.parse(validUpto);
                                    Date today = new Date();
                                    if (AppUtil.isAfter(today, validUptoDate)) {
                                        tvDlStatus.setText("Active");
                                        tvDlStatus.setTextColor(Color.GREEN);
                                    } else {
                                        tvDlStatus.setText("In-Active");
                                        tvDlStatus.setTextColor(Color.RED);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                ((TextView) dialog.findViewById(R.id.dlNumber)).setText(dlNo);
                                ((TextView) dialog.findViewById(R.id.name)).setText(fullName);
                                ((TextView) dialog.findViewById(R.id.issueDate)).setText(issueDate);
                                ((TextView) dialog.findViewById(R.id.validUpTo)).setText(validUpto);
                                ((TextView) dialog.findViewById(R.id.vehicleClass)).setText(vClass.replaceAll(" ", "").replaceAll(",", ", "));
                                ((TextView) dialog.findViewById(R.id.authorityCode)).setText(olaCode);
                                ((TextView) dialog.findViewById(R.id.authority)).setText(olaOffName);

                                Button btnClose = dialog.findViewById(R.id.btnClose);
                                btnClose.setOnClickListener(v -> dialog.dismiss());
                                // With outside taps and back-press cancelling both disabled, the
                                // Close button is the only way to dismiss this dialog.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            } else {
                                // error is true: the inner result's lowercase "message" key is
                                // shown, unlike the "Message" key used at the outer level.
                                Toast.makeText(fragment.activity, result.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // The session is cleared before the toast and finishAffinity, so logout
                        // happens even though the activities close right after.
                        AppUtil.logoutUser(fragment.activity);
                        Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_LONG).show();
                        fragment.activity.finishAffinity();
                    }
                } else {
                    // IsValid is false: the server's Message is shown and nothing else changes.
                    Toast.makeText(fragment.activity, data.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A parse failure is only printed; no dialog or toast is shown.
                e.printStackTrace();
            }
        } else {
            // Non-200 replies show response.message() and the status code joined by " - ". Retry
            // resubmits the same licence.
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(fragment.activity, 1);
            errorDialog.setTitleText(response.message() + " - " + response.code());
            errorDialog.setContentText(fragment.activity.getString(R.string.error_msg));
            errorDialog.setConfirmText(fragment.activity.getString(R.string.ok));
            errorDialog.setCancelText(fragment.activity.getString(R.string.cancel));
            errorDialog.showCancelButton(true);
            // For example, a 500 reply titled "Internal Server Error - 500" lets cancel close the
            // activity and those below it that share its affinity.
            errorDialog.setCancelClickListener(new DriverExitOnHttpError(this));
            errorDialog.setConfirmClickListener(new DriverRetryOnHttpError(this, errorDialog));
            errorDialog.show();
        }
    }
}
