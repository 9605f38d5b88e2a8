/*
 * Handles the reply to an e-way bill detail request for UpdatedEWayBillDetailActivity and fills
 * that activity's screen from it. onResponse turns the body into an org.json object through
 * ApiRequestBuilder and checks the IsValid and IsAuthorisedUser flags. It then either shows a
 * blocking dialog when Result is empty, or copies the nested bill fields into the owner's views,
 * rebuilds its vehicle list and asks it for a QR code. onFailure and non-200 replies show a dialog
 * chosen by the kind of error. The callback keeps no mutable state of its own; everything it
 * writes lives on the owner.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.widget.Toast;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import util.StringUtils;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

import model.EWayBillVehicle;

class EWayBillDetailCallback implements Callback<JsonObject> {
    final UpdatedEWayBillDetailActivity owner;
    /**
     * Bill number of the request this callback answers, reused by the OK button of the
     * empty-result dialog to load the same bill again.
     */
    final String eWayBillNumber;

    EWayBillDetailCallback(UpdatedEWayBillDetailActivity owner, String eWayBillNumber) {
        this.owner = owner;
        this.eWayBillNumber = eWayBillNumber;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // The progress dialog is dismissed unless the activity is already destroyed, and a late
        // reply on a finishing activity shows nothing further.
        if (!owner.isDestroyed() && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        if (owner.isFinishing()) {
            return;
        }
        // Retrofit gives a null body for non-2xx replies; the body is only used inside the 200
        // branch.
        JsonObject jsonObject = response.body();
        // Only exactly 200 counts as success; 201 or 204, for example, fall through to the error
        // dialog at the end.
        if (response.code() == 200) {
            try {

                JSONObject object = new ApiRequestBuilder().decryptResponse(jsonObject);
                // A missing IsValid, IsAuthorisedUser or Result key throws JSONException, which is
                // handled at the catch with an error toast.
                if (object.getBoolean("IsValid")) {
                    if (object.getBoolean("IsAuthorisedUser")) {
                        // Result counts as empty when it is null, empty text or the literal text
                        // "null", which org.json's getString returns for a JSON null; the server's
                        // Message is then shown instead of details.
                        if (StringUtils.isNullOrEmpty(object.getString("Result")) || object.getString("Result").isEmpty() || object.getString("Result").equals("null")) {
                            final Dialog dialog = new Dialog(owner);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
                            TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                            TextView header = dialog.findViewById(R.id.header);
                            header.setText(owner.getString(R.string.error));
                            dialogInfo.setText(object.getString("Message"));
                            final Button ok = dialog.findViewById(R.id.dialog_ok);
                            final Button cancel = dialog.findViewById(R.id.dialog_cancel);

                            // OK asks the owner to load the same bill again and then closes this
                            // dialog; Cancel finishes the activity together with those below it in
                            // its task.
                            ok.setOnClickListener(view -> onDialogOk(eWayBillNumber, dialog, view));
                            cancel.setOnClickListener(this::onDialogCancel);
                            // With both calls the dialog ignores back presses and outside touches,
                            // so the user has to pick OK or Cancel.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);

                            dialog.show();
                        } else {
                            // The layout is made visible before any field is read; if a key turns
                            // out missing, the catch below hides it again so partly filled views
                            // stay out of sight.
                            owner.dataLayout.setVisibility(View.VISIBLE);
                            // Result and message are fetched as strings and parsed again, which
                            // works whether the server nests them as objects or as JSON text;
                            // itemList and VehiclListDetails below are read the same way.
                            JSONObject object1 = new JSONObject(object.getString("Result"));
                            JSONObject message = new JSONObject(object1.getString("message"));
                            owner.eWayBillNumberText.setText(message.getString("eway_bill_number"));
                            owner.eWayBillDateText.setText(message.getString("eway_bill_date"));
                            owner.generatedByText.setText(message.getString("gstin_of_consignor") + " - " + message.getString("legal_name_of_consignor"));
                            // Bill date with the distance in brackets, e.g. date D and distance
                            // 120 give "D [120]".
                            owner.validFromText.setText(message.getString("eway_bill_date") + " [" + message.getString("transportation_distance") + "]");
                            owner.validUntilText.setText(message.getString("eway_bill_valid_date"));
                            owner.supplierGstinText.setText(message.getString("gstin_of_consignor") + " - " + message.getString("legal_name_of_consignor"));
                            owner.dispatchPlaceText.setText(message.getString("place_of_consignor") + " , " + message.getString("state_of_consignor") + " - " + message.getString("pincode_of_consignor"));
                            owner.recipientGstinText.setText(message.getString("gstin_of_consignee") + " , " + message.getString("legal_name_of_consignee"));
                            owner.deliveryPlaceText.setText(message.getString("place_of_consignee") + " , " + message.getString("state_of_supply") + " - " + message.getString("pincode_of_consignee"));
                            owner.documentNoText.setText(message.getString("document_number"));
                            owner.documentDateText.setText(message.getString("document_date"));
                            owner.transactionTypeText.setText(message.getString("transaction_type"));
                            owner.goodsValueText.setText(message.getString("total_invoice_value"));
                            owner.extendedTimesText.setText(message.getString("extended_times") + " Times");
                            JSONArray jsonArray = new JSONArray(message.getString("itemList"));
                            // An empty itemList makes this throw JSONException, which is caught
                            // and reported with an error toast.
                            JSONObject itemList = jsonArray.getJSONObject(0);
                            // Show the first item and how many more follow it
                            if (jsonArray.length() > 1) {
                                // With three items the text reads "H - P(+2)", where H and P are
                                // the first item's hsn_code and product_description.
                                owner.hsnCodeText.setText(itemList.getString("hsn_code") + " - " + itemList.getString("product_description") + "(+" + (jsonArray.length() - 1) + ")");
                            } else {
                                owner.hsnCodeText.setText(itemList.getString("hsn_code") + " - " + itemList.getString("product_description"));
                            }
                            owner.transportReasonText.setText(message.getString("supply_type") + "-" + message.getString("sub_supply_type"));
                            owner.transporterText.setText(message.getString("transporter_id") + " & " + message.getString("transporter_name"));
                            JSONArray jsonArray1 = new JSONArray(message.getString("VehiclListDetails"));
                            // A fresh list replaces any earlier one, so a reload never appends to
                            // the vehicles shown before.
                            owner.vehicleDetailsList = new ArrayList<>();
                            ArrayList<String> vehicle_numbers = new ArrayList<>();
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject vehicle_details = jsonArray1.getJSONObject(i);
                                // Only the first entry per vehicle number is listed
                                if (!vehicle_numbers.contains(vehicle_details.getString("vehicle_number"))) {
                                    EWayBillVehicle eWayBillVehicle = new EWayBillVehicle();
                                    eWayBillVehicle.mode = vehicle_details.getString("transportation_mode");
                                    // Joins number, document number and document date with " & ",
                                    // dropping an empty document number: V, T, D give "V & T & D",
                                    // while V, empty, D give "V & D".
                                    eWayBillVehicle.vehicleNoOrTransDocNo = vehicle_details.getString("vehicle_number") + (vehicle_details.getString("transporter_document_number").isEmpty() ? "" : " & " + vehicle_details.getString("transporter_document_number")) + " & " + vehicle_details.getString("transporter_document_date");
                                    eWayBillVehicle.from = vehicle_details.getString("place_of_consignor");
                                    eWayBillVehicle.transportDocumentNumber = (vehicle_details.getString("transporter_document_number").isEmpty() ? "" : vehicle_details.getString("transporter_document_number"));
                                    eWayBillVehicle.transportDocumentDate = vehicle_details.getString("transporter_document_date");
                                    eWayBillVehicle.enteredDate = vehicle_details.getString("vehicle_number_update_date");
                                    eWayBillVehicle.enteredBy = vehicle_details.getString("userGstin");
                                    // The number is recorded only after its entry is built, so the
                                    // first occurrence in array order wins; entries for A, B, A
                                    // give two rows, A then B.
                                    vehicle_numbers.add(vehicle_details.getString("vehicle_number"));
                                    owner.vehicleDetailsList.add(eWayBillVehicle);
                                }
                            }

                            // The adapter is rebuilt around the new list on every successful
                            // reply; owner.new is needed because EWayBillVehicleAdapter is a
                            // non-static inner class of the activity's type.
                            owner.vehicleRecyclerView = owner.findViewById(R.id.rycVehicleDetails);
                            owner.vehicleAdapter = owner.new EWayBillVehicleAdapter(owner, owner.vehicleDetailsList);
                            owner.vehicleRecyclerView.setAdapter(owner.vehicleAdapter);
                            owner.vehicleRecyclerView.setLayoutManager(new LinearLayoutManager(owner));
                            // The QR payload joins bill number, consignor GSTIN and bill date with
                            // slashes, e.g. N, G, D give "N/G/D".
                            String key = message.getString("eway_bill_number") + "/" + message.getString("gstin_of_consignor") + "/" + message.getString("eway_bill_date");
                            owner.generateQrCode(key);
                        }
                    } else {
                        // An unauthorised user is logged out, shown the server's Message, and the
                        // activity is finished with those below it in its task.
                        AppUtil.logoutUser(owner);
                        Toast.makeText(owner, object.getString("Message"), Toast.LENGTH_LONG).show();
                        owner.finishAffinity();
                    }
                } else {
                    // IsValid false leaves the views as they were and only shows the server's
                    // Message.
                    Toast.makeText(owner, object.getString("Message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any missing or mistyped key in the 200 branch ends here; fields already set keep
                // their text, but the layout is hidden.
                owner.dataLayout.setVisibility(View.GONE);
                Toast.makeText(owner, owner.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
            }
        } else {
            // The title carries the HTTP reason and code, e.g. "Not Found - 404"; both buttons get
            // listeners built from this callback.
            AlertDialogBuilder builder = new AlertDialogBuilder(owner, 1);
            builder.setTitleText(response.message() + " - " + response.code());
            builder.setContentText(owner.getString(R.string.error_msg));
            builder.setConfirmText(owner.getString(R.string.ok));
            builder.setCancelText(owner.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new AltResponseErrorExitListener(this));
            builder.setConfirmClickListener(new AltResponseErrorRetryListener(this, builder));
            builder.show();
        }
    }

    /**
     * Cancel button of the empty-result dialog: finishes this activity and those below it in its
     * task.
     */
    private void onDialogCancel(View view) {
        owner.finishAffinity();
    }

    /**
     * OK button of the empty-result dialog: starts a new detail load for the same bill, then
     * dismisses the dialog.
     */
    private void onDialogOk(String eWayBillNumber, Dialog dialog, View view) {
        owner.loadEWayBillDetails(eWayBillNumber);
        dialog.dismiss();
    }

    /**
     * Same entry checks as onResponse, then one dialog per failure kind, each with Cancel and OK
     * listeners made from this callback.
     */
    @Override
    public void onFailure(Call<JsonObject> call, Throwable e) {
        if (!owner.isDestroyed() && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
        if (owner.isFinishing()) {
            return;
        }
        // SocketTimeoutException is itself an IOException, so it has to be tested before the
        // IOException branch or timeouts would get the general connection dialog.
        if (e instanceof SocketTimeoutException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(owner, 1);
            builder.setTitleText("Connection Timeout");
            builder.setContentText(owner.getString(R.string.error_msg));
            builder.setConfirmText(owner.getString(R.string.ok));
            builder.setCancelText(owner.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new AltTimeoutExitListener(this));
            builder.setConfirmClickListener(new AltTimeoutRetryListener(this, builder));
            builder.show();
        } else if (e instanceof NoConnectionError) {
            AlertDialogBuilder builder = new AlertDialogBuilder(owner, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(owner.getString(R.string.error_msg));
            builder.setConfirmText(owner.getString(R.string.ok));
            builder.setCancelText(owner.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new AltConnectionExitListener(this));
            builder.setConfirmClickListener(new AltConnectionRetryListener(this, builder));
            builder.show();
        } else if (e instanceof IOException) {
            AlertDialogBuilder builder = new AlertDialogBuilder(owner, 1);
            builder.setTitleText("Check your internet connection");
            builder.setContentText(owner.getString(R.string.error_msg));
            builder.setConfirmText(owner.getString(R.string.ok));
            builder.setCancelText(owner.getString(R.string.cancel));
            builder.showCancelButton(true);
            builder.setCancelClickListener(new AltIoExitListener(this));
            builder.setConfirmClickListener(new AltIoRetryListener(this, builder));
            builder.show();
        } else {
            // A cancelled call only prints a line and shows no dialog; any other error puts its
            // localized message in the dialog title.
            if (call.isCanceled()) {
                System.out.println("Call was cancelled forcefully");
            } else {
                System.out.println("Network Error :: " + e.getLocalizedMessage());
                AlertDialogBuilder builder = new AlertDialogBuilder(owner, 1);
                builder.setTitleText("Network Error : " + e.getLocalizedMessage());
                builder.setContentText(owner.getString(R.string.error_msg));
                builder.setConfirmText(owner.getString(R.string.ok));
                builder.setCancelText(owner.getString(R.string.cancel));
                builder.showCancelButton(true);
                builder.setCancelClickListener(new AltNetworkExitListener(this));
                builder.setConfirmClickListener(new AltNetworkErrorRetryListener(this, builder));
                builder.show();
            }
        }
    }
}
