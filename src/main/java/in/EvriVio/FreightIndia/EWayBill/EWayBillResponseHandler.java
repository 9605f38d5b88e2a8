package in.EvriVio.FreightIndia.EWayBill;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.api.ApiRequestBuilder;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

/**
 * Handles the reply to a manual extension of one bill on the detail screen, as StopCallback does
 * for the older screen: a Result shows its detail and closes the screen, an empty one shows the
 * server's Message with retry and exit, and every error dialog can send the same bill again.
 */
class EWayBillResponseHandler implements Callback<JsonObject> {
    final UpdatedEWayBillDetailActivity activity;
    final long eWayBillNumber;

    EWayBillResponseHandler(UpdatedEWayBillDetailActivity activity, long eWayBillNumber) {
        this.activity = activity;
        this.eWayBillNumber = eWayBillNumber;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        if (!activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (response.code() != 200) {
            showErrorDialog(response.message() + " - " + response.code());
            return;
        }
        try {
            JSONObject sourceResponse = new ApiRequestBuilder().decryptResponse(response.body());
            if (!sourceResponse.getBoolean("IsValid")) {
                Toast.makeText(activity, sourceResponse.getString("Message"), Toast.LENGTH_LONG).show();
            } else if (!sourceResponse.getBoolean("IsAuthorisedUser")) {
                AppUtil.logoutUser(activity);
                Toast.makeText(activity, sourceResponse.getString("Message"), Toast.LENGTH_LONG).show();
                activity.finishAffinity();
            } else if (sourceResponse.has("Result") && !StringUtils.isNullOrEmpty(sourceResponse.getString("Result")) && !sourceResponse.getString("Result").equals("null")) {
                JSONObject jsonObject = new JSONObject(sourceResponse.getString("Result"));
                Toast.makeText(activity, jsonObject.getString("detail"), Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
                ((TextView) dialog.findViewById(R.id.header)).setText(activity.getString(R.string.error));
                ((TextView) dialog.findViewById(R.id.dialog_info)).setText(sourceResponse.getString("Message"));
                ((Button) dialog.findViewById(R.id.dialog_ok)).setOnClickListener(v -> {
                    activity.manuallyExtend(eWayBillNumber);
                    dialog.dismiss();
                });
                ((Button) dialog.findViewById(R.id.dialog_cancel)).setOnClickListener(v -> activity.finishAffinity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        if (!activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (t instanceof SocketTimeoutException) {
            showErrorDialog("Connection Timeout");
        } else if (t instanceof NoConnectionError || t instanceof IOException) {
            showErrorDialog("Check your internet connection");
        } else if (call.isCanceled()) {
            System.out.println("Call was cancelled forcefully");
        } else {
            System.out.println("Network Error :: " + t.getLocalizedMessage());
            showErrorDialog("Network Error : " + t.getLocalizedMessage());
        }
    }

    /** Cancel closes the task; OK sends the extension again, then closes the dialog. */
    private void showErrorDialog(String title) {
        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
        alertDialog.setTitleText(title);
        alertDialog.setContentText(activity.getString(R.string.error_msg));
        alertDialog.setConfirmText(activity.getString(R.string.ok));
        alertDialog.setCancelText(activity.getString(R.string.cancel));
        alertDialog.showCancelButton(true);
        alertDialog.setCancelClickListener(dialog -> activity.finishAffinity());
        alertDialog.setConfirmClickListener(dialog -> {
            activity.manuallyExtend(eWayBillNumber);
            alertDialog.dismissDialog();
        });
        alertDialog.show();
    }
}
