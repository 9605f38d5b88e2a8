/*
 * Shows one e-way bill from Intent string extras and lets the user send one of two server requests
 * about it. onCreate binds the views and picks button visibility, first from the isExpired and
 * isExtend extras and then from the current hour. It fills each field, showing "Not Available"
 * when an extra is absent, empty or the text "null". Each button opens a confirmation dialog whose
 * OK handler parses the EWayBillNumber extra and calls extendEWayBill or stopEWayBill. Those show
 * the shared progressDialog and enqueue a Retrofit POST; ExtendCallback or StopCallback then
 * dismiss that dialog and may call the same method again to retry.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import retrofit2.Call;

public class EWayBillDetailActivity extends AppCompatActivity {
    /**
     * Each view is set once in onCreate, either to its extra (sometimes reformatted) or to "Not
     * Available"; nothing in this class updates them afterwards, even after a request succeeds.
     */
    TextView consignorName, consignorGstNumber, consignorAddress, consigneeName, consigneeGstNumber, consigneeAddress,
            documentDate, documentType, documentNumber, vehicleNumber, ewayBillStatus, ewayBillDate, ewayBillNumber, amount, userGstNumber, supplyType, subSupplyType, validUpto,extendedTimes,createdDate,modifiedDate,cewbNumber,titleView;
    ImageView backImage;
    /**
     * consignorGstNumberButton is bound to btnManuallyExtend and opens showExtendDialog;
     * stopButton is bound to btnStopEWayBil and opens showStopDialog.
     */
    Button consignorGstNumberButton,stopButton;
    /**
     * Created by whichever of extendEWayBill or stopEWayBill runs first, then reused for every
     * later request; both callbacks dereference it, so it must exist before any call is enqueued.
     */
    ProgressDialog progressDialog;
    /**
     * Read from the Intent once in onCreate, defaulting to false, and used only to choose the
     * initial button visibility.
     */
    boolean isExpired=false,isExtend=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so whatever it changes is already in effect when the layout
        // and its strings are inflated.
        AppUtil.setLocale(this);
        setContentView(R.layout.e_way_bill_detail_layout);
        titleView       =   findViewById(R.id.title);
        consignorName = findViewById(R.id.consignor_name);
        consignorGstNumber = findViewById(R.id.consignor_gst_number);
        consignorAddress = findViewById(R.id.consignor_address);
        consigneeName = findViewById(R.id.consignee_name);
        consigneeGstNumber = findViewById(R.id.consignee_gst_number);
        consigneeAddress = findViewById(R.id.consignee_address);
        documentDate = findViewById(R.id.document_date);
        documentType = findViewById(R.id.document_type);
        documentNumber = findViewById(R.id.document_number);
        vehicleNumber = findViewById(R.id.vehicle_number);
        ewayBillStatus = findViewById(R.id.eWay_bill_status);
        ewayBillDate = findViewById(R.id.e_way_bill_date);
        ewayBillNumber = findViewById(R.id.e_way_bill_number);
        amount = findViewById(R.id.eWayBillAmount);
        userGstNumber = findViewById(R.id.user_gst_number);
        supplyType = findViewById(R.id.supply_type);
        subSupplyType = findViewById(R.id.sub_supply_type);
        validUpto = findViewById(R.id.valid_upto);
        extendedTimes = findViewById(R.id.extended_times);
        createdDate = findViewById(R.id.created_date);
        modifiedDate = findViewById(R.id.modified_date);
        cewbNumber = findViewById(R.id.cewb_number);
        consignorGstNumberButton = findViewById(R.id.btnManuallyExtend);
        stopButton = findViewById(R.id.btnStopEWayBil);
        // A caller that passes neither flag gets false for both and falls into the last branch,
        // which hides both buttons.
        isExpired=getIntent().getBooleanExtra("isExpired",false);
        isExtend=getIntent().getBooleanExtra("isExtend",false);

        // Expired and not extended shows both buttons; not expired but extended shows only
        // stopButton; both true or both false hides both.
        if(isExpired && !isExtend){
            consignorGstNumberButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.VISIBLE);
        } else if(!isExpired && isExtend){
            consignorGstNumberButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } else {
            consignorGstNumberButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
        }

        // The manual-extend button is shown only from 17:00 onward
        final Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs 0 to 23 in the device's default time zone: at 16:59 hour is 16 and the
        // button hides, at 17:00 it is 17 and shows. Because this runs after the flag checks, it
        // alone decides the manual-extend button's visibility, while stopButton keeps what the
        // flags chose.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if(hour>16){
            consignorGstNumberButton.setVisibility(View.VISIBLE);
        } else {
            consignorGstNumberButton.setVisibility(View.GONE);
        }

        backImage = findViewById(R.id.backImage);
        // The back arrow only calls finish() on this activity.
        backImage.setOnClickListener(this::onBackClicked);


        // Every field below follows this pattern: a null extra, an empty string or the literal
        // text "null" shows "Not Available". The null test must stay first, because isEmpty() on a
        // missing extra would throw NullPointerException; getStringExtra is simply called again
        // for each check.
        if (getIntent().getStringExtra("ConsignorName") != null) {
            if (!getIntent().getStringExtra("ConsignorName").isEmpty() && !getIntent().getStringExtra("ConsignorName").equals("null")) {
                consignorName.setText(getIntent().getStringExtra("ConsignorName"));
            } else {
                consignorName.setText("Not Available");
            }
        } else {
            consignorName.setText("Not Available");
        }

        if (getIntent().getStringExtra("ConsignorGSTNumber") != null) {
            if (!getIntent().getStringExtra("ConsignorGSTNumber").isEmpty() && !getIntent().getStringExtra("ConsignorGSTNumber").equals("null")) {
                consignorGstNumber.setText(getIntent().getStringExtra("ConsignorGSTNumber"));
            } else {
                consignorGstNumber.setText("Not Available");
            }
        } else {
            consignorGstNumber.setText("Not Available");
        }

        if (getIntent().getStringExtra("ConsignorAddress1") != null) {
            if (!getIntent().getStringExtra("ConsignorAddress1").isEmpty() && !getIntent().getStringExtra("ConsignorAddress1").equals("null")) {
                // Only ConsignorAddress1 is checked; Address2, Place, State and Pincode are joined
                // as they are, and string concatenation renders a missing one as null, e.g. parts
                // A, missing, P, S, C give "A,null,P,S,C".
                consignorAddress.setText(getIntent().getStringExtra("ConsignorAddress1") + "," + getIntent().getStringExtra("ConsignorAddress2") + "," + getIntent().getStringExtra("ConsignorPlace") + "," + getIntent().getStringExtra("ConsignorState") + "," + getIntent().getStringExtra("ConsignorPincode"));
            } else {
                consignorAddress.setText("Not Available");
            }
        } else {
            consignorAddress.setText("Not Available");
        }

        if (getIntent().getStringExtra("ConsigneeName") != null) {
            if (!getIntent().getStringExtra("ConsigneeName").isEmpty() && !getIntent().getStringExtra("ConsigneeName").equals("null")) {
                consigneeName.setText(getIntent().getStringExtra("ConsigneeName"));
            } else {
                consigneeName.setText("Not Available");
            }
        } else {
            consigneeName.setText("Not Available");
        }

        if (getIntent().getStringExtra("ConsigneeGSTNumber") != null) {
            if (!getIntent().getStringExtra("ConsigneeGSTNumber").isEmpty() && !getIntent().getStringExtra("ConsigneeGSTNumber").equals("null")) {
                consigneeGstNumber.setText(getIntent().getStringExtra("ConsigneeGSTNumber"));
            } else {
                consigneeGstNumber.setText("Not Available");
            }
        } else {
            consigneeGstNumber.setText("Not Available");
        }

        if (getIntent().getStringExtra("ConsigneeAddress1") != null) {
            if (!getIntent().getStringExtra("ConsigneeAddress1").isEmpty() && !getIntent().getStringExtra("ConsigneeAddress1").equals("null")) {
                // Same rule as the consignor address: only ConsigneeAddress1 is checked before all
                // five parts are joined with commas.
                consigneeAddress.setText(getIntent().getStringExtra("ConsigneeAddress1") + "," + getIntent().getStringExtra("ConsigneeAddress2") + "," + getIntent().getStringExtra("ConsigneePlace") + "," + getIntent().getStringExtra("ConsigneeState") + "," + getIntent().getStringExtra("ConsigneePincode"));
            } else {
                consigneeAddress.setText("Not Available");
            }
        } else {
            consigneeAddress.setText("Not Available");
        }


        if (getIntent().getStringExtra("DocumentDate") != null) {
            if (!getIntent().getStringExtra("DocumentDate").isEmpty() && !getIntent().getStringExtra("DocumentDate").equals("null")) {
                documentDate.setText(getIntent().getStringExtra("DocumentDate"));
            } else {
                documentDate.setText("Not Available");
            }
        } else {
            documentDate.setText("Not Available");
        }


        if (getIntent().getStringExtra("DocumentType") != null) {
            if (!getIntent().getStringExtra("DocumentType").isEmpty() && !getIntent().getStringExtra("DocumentType").equals("null")) {
                documentType.setText(getIntent().getStringExtra("DocumentType"));
            } else {
                documentType.setText("Not Available");
            }
        } else {
            documentType.setText("Not Available");
        }

        if (getIntent().getStringExtra("DocumentNumber") != null) {
            if (!getIntent().getStringExtra("DocumentNumber").isEmpty() && !getIntent().getStringExtra("DocumentNumber").equals("null")) {
                documentNumber.setText(getIntent().getStringExtra("DocumentNumber"));
            } else {
                documentNumber.setText("Not Available");
            }
        } else {
            documentNumber.setText("Not Available");
        }

        if (getIntent().getStringExtra("VehicleNumber") != null) {
            if (!getIntent().getStringExtra("VehicleNumber").isEmpty() && !getIntent().getStringExtra("VehicleNumber").equals("null")) {
                vehicleNumber.setText(getIntent().getStringExtra("VehicleNumber"));
            } else {
                vehicleNumber.setText("Not Available");
            }
        } else {
            vehicleNumber.setText("Not Available");
        }

        if (getIntent().getStringExtra("EWayBillStatus") != null) {
            if (!getIntent().getStringExtra("EWayBillStatus").isEmpty() && !getIntent().getStringExtra("EWayBillStatus").equals("null")) {
                ewayBillStatus.setText(getIntent().getStringExtra("EWayBillStatus"));
            } else {
                ewayBillStatus.setText("Not Available");
            }
        } else {
            ewayBillStatus.setText("Not Available");
        }

        if (getIntent().getStringExtra("EWayBillDate") != null) {
            if (!getIntent().getStringExtra("EWayBillDate").isEmpty() && !getIntent().getStringExtra("EWayBillDate").equals("null")) {
                // The raw extra goes to AppUtil.formatDateTimeAmPm with no parsing or validation
                // here, so what an unexpected format produces depends on that helper.
                ewayBillDate.setText(AppUtil.formatDateTimeAmPm(getIntent().getStringExtra("EWayBillDate")));
            } else {
                ewayBillDate.setText("Not Available");
            }
        } else {
            ewayBillDate.setText("Not Available");
        }

        if (getIntent().getStringExtra("EWayBillNumber") != null) {
            if (!getIntent().getStringExtra("EWayBillNumber").isEmpty() && !getIntent().getStringExtra("EWayBillNumber").equals("null")) {
                ewayBillNumber.setText(getIntent().getStringExtra("EWayBillNumber"));
            } else {
                ewayBillNumber.setText("Not Available");
            }
        } else {
            ewayBillNumber.setText("Not Available");
        }

        if (getIntent().getStringExtra("Amount") != null) {
            if (!getIntent().getStringExtra("Amount").isEmpty() && !getIntent().getStringExtra("Amount").equals("null")) {
                // Shown as "Rs." + AppUtil.formatNumberIndian(value) + "/-"; the raw string is
                // handed over unchecked, so grouping and any error on non-numeric text come from
                // that helper.
                amount.setText("Rs."+AppUtil.formatNumberIndian(getIntent().getStringExtra("Amount"))+"/-");
            } else {
                amount.setText("Not Available");
            }
        } else {
            amount.setText("Not Available");
        }

        if (getIntent().getStringExtra("UserGSTNumber") != null) {
            if (!getIntent().getStringExtra("UserGSTNumber").isEmpty() && !getIntent().getStringExtra("UserGSTNumber").equals("null")) {
                userGstNumber.setText(getIntent().getStringExtra("UserGSTNumber"));
            } else {
                userGstNumber.setText("Not Available");
            }
        } else {
            userGstNumber.setText("Not Available");
        }

        if (getIntent().getStringExtra("SupplyType") != null) {
            if (!getIntent().getStringExtra("SupplyType").isEmpty() && !getIntent().getStringExtra("SupplyType").equals("null")) {
                supplyType.setText(getIntent().getStringExtra("SupplyType"));
            } else {
                supplyType.setText("Not Available");
            }
        } else {
            supplyType.setText("Not Available");
        }

        if (getIntent().getStringExtra("ValidUpto") != null) {
            if (!getIntent().getStringExtra("ValidUpto").isEmpty() && !getIntent().getStringExtra("ValidUpto").equals("null")) {
                // The extra must be in yyyy-MM-dd HH:mm:ss form; SimpleDateFormat reads it in the
                // device's default time zone, so the expiry check below treats ValidUpto as local
                // time.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date expireDate = null;
                try {
                    expireDate = sdf.parse(getIntent().getStringExtra("ValidUpto"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A value that fails to parse leaves expireDate null and shows "Not Available"
                // rather than the raw text.
                if (expireDate != null) {
                    // Past the expiry instant the formatted text is shown in red; otherwise the
                    // colour stays as the layout set it. Both branches pass the same raw string to
                    // AppUtil.formatDateTimeSeconds.
                    if (System.currentTimeMillis() > expireDate.getTime()) {
                        validUpto.setText(AppUtil.formatDateTimeSeconds(getIntent().getStringExtra("ValidUpto")));
                        validUpto.setTextColor(Color.RED);
                    }else {
                        validUpto.setText(AppUtil.formatDateTimeSeconds(getIntent().getStringExtra("ValidUpto")));
                    }
                } else {
                    validUpto.setText("Not Available");
                }
            } else {
                validUpto.setText("Not Available");
            }
        } else {
            validUpto.setText("Not Available");
        }

        if (getIntent().getStringExtra("SubSupplyType") != null) {
            if (!getIntent().getStringExtra("SubSupplyType").isEmpty() && !getIntent().getStringExtra("SubSupplyType").equals("null")) {
                subSupplyType.setText(getIntent().getStringExtra("SubSupplyType"));
            } else {
                subSupplyType.setText("Not Available");
            }
        } else {
            subSupplyType.setText("Not Available");
        }

        if (getIntent().getStringExtra("CreatedDate") != null) {
            if (!getIntent().getStringExtra("CreatedDate").isEmpty() && !getIntent().getStringExtra("CreatedDate").equals("null")) {
                // Created and modified dates use the same AppUtil.formatDateTimeAmPm helper as the
                // bill date.
                createdDate.setText(AppUtil.formatDateTimeAmPm(getIntent().getStringExtra("CreatedDate")));
            } else {
                createdDate.setText("Not Available");
            }
        } else {
            createdDate.setText("Not Available");
        }

        if (getIntent().getStringExtra("ModifiedDate") != null) {
            if (!getIntent().getStringExtra("ModifiedDate").isEmpty() && !getIntent().getStringExtra("ModifiedDate").equals("null")) {
                modifiedDate.setText(AppUtil.formatDateTimeAmPm(getIntent().getStringExtra("ModifiedDate")));
            } else {
                modifiedDate.setText("Not Available");
            }
        } else {
            modifiedDate.setText("Not Available");
        }

        if (getIntent().getStringExtra("Id") != null) {
            if (!getIntent().getStringExtra("Id").isEmpty() && !getIntent().getStringExtra("Id").equals("null")) {
                // The title is the e_way_bill_id string resource, then "- ", then the Id extra;
                // without an Id the whole title becomes "Not Available".
                titleView.setText(getString(R.string.e_way_bill_id)+"- "+getIntent().getStringExtra("Id"));
            } else {
                titleView.setText("Not Available");
            }
        } else {
            titleView.setText("Not Available");
        }

        if (getIntent().getStringExtra("ExtendedTimes") != null) {
            if (!getIntent().getStringExtra("ExtendedTimes").isEmpty() && !getIntent().getStringExtra("ExtendedTimes").equals("null")) {
                extendedTimes.setText(getIntent().getStringExtra("ExtendedTimes"));
            } else {
                extendedTimes.setText("Not Available");
            }
        } else {
            extendedTimes.setText("Not Available");
        }

        if (getIntent().getStringExtra("CEWBNumber") != null) {
            if (!getIntent().getStringExtra("CEWBNumber").isEmpty() && !getIntent().getStringExtra("CEWBNumber").equals("null")) {
                cewbNumber.setText(getIntent().getStringExtra("CEWBNumber"));
            } else {
                cewbNumber.setText("Not Available");
            }
        } else {
            cewbNumber.setText("Not Available");
        }

        // Listeners are attached after visibility is settled; a button set to GONE keeps its
        // listener but cannot be tapped.
        stopButton.setOnClickListener(this::showStopDialog);
        consignorGstNumberButton.setOnClickListener(this::showExtendDialog);
    }

    private void  onBackClicked(View view){
        finish();
    }


    /**
     * The close and cancel handlers of both dialogs only dismiss; no request is sent and this
     * activity stays open.
     */
    private static void onStopDialogClosed(Dialog dialog, View view) {
        dialog.dismiss();
    }
    private static void onExtendDialogClosed(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onStopDialogCancelled(Dialog dialog, View view) {
        dialog.dismiss();
    }
    private static void onExtendDialogCancelled(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * OK handler of showStopDialog. It dismisses first, then requires the EWayBillNumber extra and
     * parses it as a long, so a missing value throws NullPointerException and text like "EWB-12"
     * throws NumberFormatException before any request starts; a valid number goes to
     * extendEWayBill.
     */
    private  void onExtendConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        String billNumber = getIntent().getStringExtra("EWayBillNumber");
        Objects.requireNonNull(billNumber);
        extendEWayBill(Long.parseLong(billNumber));
    }
    /**
     * OK handler of showExtendDialog; performs the same dismiss, null check and parse as
     * onExtendConfirmed, then calls stopEWayBill.
     */
    private  void onStopConfirmed(Dialog dialog, View view) {
        dialog.dismiss();
        String billNumber = getIntent().getStringExtra("EWayBillNumber");
        Objects.requireNonNull(billNumber);
        stopEWayBill(Long.parseLong(billNumber));
    }
    /**
     * Builds a new untitled Dialog on every tap from dialog_stop_e_way_bill_layout.
     * requestWindowFeature must run before setContentView, since Android rejects window features
     * once content is set, and the transparent background lets the layout's own shape show.
     */
    private void showStopDialog(View view) {
        Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_stop_e_way_bill_layout);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleMsg = dialog.findViewById(R.id.title_msg);
        // The prompt ends with the raw EWayBillNumber extra and " ?", so a missing extra prints as
        // null.
        titleMsg.setText(getString(R.string.are_you_sure_want_to_stop_this_bill)+" "+getIntent().getStringExtra("EWayBillNumber")+" ?");
        Button btnOk = dialog.findViewById(R.id.btnOk);
        // OK routes to onExtendConfirmed, which calls extendEWayBill; cancel and the close icon
        // only dismiss.
        btnOk.setOnClickListener(v -> onExtendConfirmed(dialog, v));
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> onStopDialogCancelled(dialog, v));
        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(v -> onStopDialogClosed(dialog, v));
        // Outside touches cannot close it, but the back key still can, since setCancelable is left
        // at its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Built the same way as showStopDialog but from dialog_manually_extend_layout, with the
     * manually-stopped prompt string.
     */
    private void showExtendDialog(View view) {
        Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_manually_extend_layout);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleMsg = dialog.findViewById(R.id.title_msg);
        titleMsg.setText(getString(R.string.are_you_sure_want_to_manually_stopped_this_bill)+" "+getIntent().getStringExtra("EWayBillNumber")+" ?");
        Button btnOk = dialog.findViewById(R.id.btnOk);
        // OK routes to onStopConfirmed, which calls stopEWayBill.
        btnOk.setOnClickListener(v -> onStopConfirmed(dialog, v));
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> onExtendDialogCancelled(dialog, v));
        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(v -> onExtendDialogClosed(dialog, v));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends one bill number as a POST to ConfigForAPIURL.stopEWayBill, wrapped in a one-element
     * JsonArray that buildEwayBillUploadRequest builds into the body. ExtendCallback handles the
     * reply, and its retry paths call this method again with the same number.
     */
    void extendEWayBill(final long ewaybillnumber_) {
        // One ProgressDialog is reused, so a retry reshows the instance the callback dismissed
        // instead of stacking a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(EWayBillDetailActivity.this);
        }
        // Not cancelable, so the user cannot close it while the call runs; only ExtendCallback or
        // StopCallback dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        // Credentials are read from AppUtil.prefs on each call; the getLastLoginTime() value is
        // what gets passed as auth_token_.
        String user_id_ = AppUtil.prefs.getLoginId();
        String auth_token_ = AppUtil.prefs.getLastLoginTime();

        JsonArray e_way_bill_ = new JsonArray();
        // The bill number is added as a JSON number, not a string.
        e_way_bill_.add(ewaybillnumber_);

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject makeBookingRequest = apiRequestBuilder.buildEwayBillUploadRequest(user_id_, auth_token_, e_way_bill_);
        ApiService bookingService = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = bookingService.post(ConfigForAPIURL.stopEWayBill, makeBookingRequest);
        // Retrofit runs the request in the background and, on Android, delivers ExtendCallback on
        // the main thread, which is why the callback can touch views and dialogs directly.
        call.enqueue(new ExtendCallback(this, ewaybillnumber_));

    }
    /**
     * Mirrors extendEWayBill, except that the body comes from buildEwayBillFileRequest, the POST
     * goes to ConfigForAPIURL.eWayBillManuallyExtended, and StopCallback handles the reply.
     */
    void stopEWayBill(final long ewaybillnumber_) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(EWayBillDetailActivity.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String user_id_ = AppUtil.prefs.getLoginId();
        String auth_token_ = AppUtil.prefs.getLastLoginTime();

        JsonArray e_way_bill_ = new JsonArray();
        e_way_bill_.add(ewaybillnumber_);

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject makeBookingRequest = apiRequestBuilder.buildEwayBillFileRequest(user_id_, auth_token_, e_way_bill_);
        ApiService bookingService = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = bookingService.post(ConfigForAPIURL.eWayBillManuallyExtended, makeBookingRequest);
        // StopCallback keeps the number so its retry buttons can resend without reading the Intent
        // again.
        call.enqueue(new StopCallback(this, ewaybillnumber_));

    }


}
