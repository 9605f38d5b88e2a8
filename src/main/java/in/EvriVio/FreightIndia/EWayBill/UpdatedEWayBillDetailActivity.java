/*
 * Shows one e-way bill, whose number arrives as the "EWayBillNumber" intent extra, and offers
 * stop, manual extension, vehicle update and screenshot sharing. onCreate binds the views, starts
 * the details request, and sets the stop and extend buttons from the "isExpired" and "isExtend"
 * extras and the current hour. Every server action follows one pattern: show the shared
 * progressDialog, build a JSON body with ApiRequestBuilder from the stored login id and last-login
 * time, post it through ApiService, and enqueue a callback object that is given this activity.
 * Stop and extend each pass through one confirm dialog, while a vehicle update passes through a
 * form dialog, validateVehicleForm and a confirm dialog before updateVehicle runs.
 * EWayBillVehicleAdapter renders EWayBillVehicle rows, and generateQrCode with setQrCodeBitmap
 * draws a QR image into qrCodeImage.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.FileSaver;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import model.EWayBillVehicle;
import com.google.zxing.WriterException;

public class UpdatedEWayBillDetailActivity extends AppCompatActivity {

    /**
     * Created lazily by the first request method that needs it and then reused by all four, so at
     * most one progress dialog instance exists per activity.
     */
    ProgressDialog progressDialog;

    /**
     * Both flags are read from intent extras in onCreate and only steer which action buttons start
     * out visible.
     */
    boolean isExpired = false;
    boolean isExtended = false;

    ImageView backImage;
    ImageView shareImage;
    ImageView qrCodeImage;
    Button stopEWayBillButton;
    Button manuallyExtendButton;
    Button updateVehicleButton;
    private Toolbar header;
    LinearLayout dataLayout;
    TextView titleText;
    RecyclerView vehicleRecyclerView;
    TextView eWayBillNumberText;
    TextView eWayBillDateText;
    TextView generatedByText;
    TextView validFromText;
    TextView validUntilText;
    TextView supplierGstinText;
    TextView extendedTimesText;
    TextView dispatchPlaceText;
    TextView recipientGstinText;
    TextView deliveryPlaceText;
    TextView documentNoText;
    TextView documentDateText;
    TextView transactionTypeText;
    TextView goodsValueText;
    TextView hsnCodeText;
    TextView transportReasonText;
    TextView transporterText;

    private NestedScrollView rootContent;
    /**
     * Starts empty. showUpdateVehicleDialog reads entry 0 to prefill the form, so prefilling
     * happens only after something adds entries here.
     */
    ArrayList<EWayBillVehicle> vehicleDetailsList = new ArrayList<>();
    UpdatedEWayBillDetailActivity.EWayBillVehicleAdapter vehicleAdapter;

    /**
     * Renders view into a new ARGB_8888 bitmap of the given size. The caller supplies the size, so
     * a view larger than the screen is drawn at full size. A zero width or height makes
     * Bitmap.createBitmap throw IllegalArgumentException, for example when the content has not
     * been laid out yet.
     */
    private Bitmap screenShot(View view, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas      = new Canvas(bitmap);
        // The background is painted first so the captured image has an opaque base. Without a
        // background, white is used instead, otherwise transparent areas would come out black when
        // the image is later stored as a JPEG.
        Drawable d = view.getBackground();
        if (d != null)
            d.draw(canvas);
        else canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Requests the full details of one bill. The company id comes from the "CompanyId" extra, and
     * getStringExtra gives null when it is missing. The response is handled by
     * EWayBillDetailCallback, which gets this activity and the number.
     */
    final void loadEWayBillDetails(String eWayBillNumber) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable, so back or outside taps cannot hide the spinner while the request is in
        // flight.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        // The stored last-login time is what goes into the userType argument of the request
        // builder. The same pairing is used by every request method here.
        String userType = AppUtil.prefs.getLastLoginTime();
        String companyId = getIntent().getStringExtra("CompanyId");

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // The details lookup builds its body with buildEwayBillCancelRequest, whose four arguments
        // include the company id and the bill number as a string.
        JsonObject body = requestBuilder.buildEwayBillCancelRequest(loginId, userType, companyId, eWayBillNumber);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.eWayDetailsByEwayBillNo, body)
                .enqueue(new EWayBillDetailCallback(this, eWayBillNumber));
    }

    /**
     * Encodes the given text as a 384 by 384 QR code and hands the result to setQrCodeBitmap.
     */
    final void generateQrCode(String generateQrCode) {
        com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
        Bitmap bitmap = null;
        try {
            // The BitMatrix is read back for its real width and height rather than assuming 384,
            // so the bitmap matches whatever size the writer produced.
            com.google.zxing.common.BitMatrix bitMatrix = writer.encode(generateQrCode, com.google.zxing.BarcodeFormat.QR_CODE, 384, 384);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 is enough because only black and white are written and no alpha is needed.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // Walks every module of the matrix and writes one pixel each. At 384 by 384 that is
            // 147,456 setPixel calls: black where the matrix bit is set, white elsewhere.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        setQrCodeBitmap(bitmap);
    }

    /**
     * Captures the scrollable content without the toolbar or action buttons, saves it as "EWay
     * Bill.jpg" through FileSaver and opens the share chooser. The v argument is not used.
     */
    private void shareScreenshot(View v) {
        // Visibilities are saved before hiding so they can be restored afterwards to what onCreate
        // decided, not simply to VISIBLE.
        int extendButtonVisibility = manuallyExtendButton.getVisibility();
        int stopButtonVisibility = stopEWayBillButton.getVisibility();

        // Hide the toolbar and action buttons so they are not captured
        header.setVisibility(View.GONE);
        manuallyExtendButton.setVisibility(View.GONE);
        stopEWayBillButton.setVisibility(View.GONE);

        // The scroll view's first child holds the whole content, so its height covers rows
        // scrolled out of view, not just the visible window.
        int totalHeight = rootContent.getChildAt(0).getHeight();
        int totalWidth = rootContent.getChildAt(0).getWidth();

        Bitmap bitmap = screenShot(rootContent, totalHeight, totalWidth);

        if (bitmap != null) {
            // A fixed file name is used, so each share goes through FileSaver with the same name
            // "EWay Bill.jpg".
            File imageFile = FileSaver.saveImageFile(bitmap, "EWay Bill.jpg",
                    FileSaver.getInstance(UpdatedEWayBillDetailActivity.this));
            shareFile(imageFile);

            // Restored only after the share intent has been started, so the hidden views stay
            // hidden for the duration of the capture and save.
            header.setVisibility(View.VISIBLE);
            manuallyExtendButton.setVisibility(extendButtonVisibility);
            stopEWayBillButton.setVisibility(stopButtonVisibility);
        } else {
            Toast.makeText(UpdatedEWayBillDetailActivity.this, "screenshot take failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareFile(File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fileUri = FileProvider.getUriForFile(this, getString(R.string.authority), file);
        } else {
            fileUri = Uri.fromFile(file);
        }

        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND);
        intentShareFile.setType("image/*");

        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "");
        intentShareFile.putExtra(Intent.EXTRA_TEXT, "EWay Bill Details");
        intentShareFile.putExtra(Intent.EXTRA_STREAM, fileUri);

        // The chooser lets the user pick a target app each time instead of a remembered default.
        startActivity(Intent.createChooser(intentShareFile, "EWay Bill"));
    }

    /**
     * Asks the server to stop the bill. The number is sent as the only element of a JSON array,
     * built with buildEwayBillUploadRequest, and the result goes to StopEWayBillCallback.
     */
    final void stopEWayBill(long eWayBillNumber) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String userType = AppUtil.prefs.getLastLoginTime();

        // The number is added as a long, so it appears as a JSON number in the array.
        JsonArray eWayBillRequest = new JsonArray();
        eWayBillRequest.add(eWayBillNumber);

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject body = requestBuilder.buildEwayBillUploadRequest(loginId, userType, eWayBillRequest);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.stopEWayBill, body)
                .enqueue(new StopEWayBillCallback(this,eWayBillNumber));
    }


    /**
     * Asks the server to extend the bill manually. It follows the same steps as stopEWayBill, but
     * uses buildEwayBillFileRequest, the eWayBillManuallyExtended endpoint and
     * EWayBillResponseHandler.
     */
    final void manuallyExtend(long eWayBillNumber) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String userType = AppUtil.prefs.getLastLoginTime();

        JsonArray eWayBillRequest = new JsonArray();
        eWayBillRequest.add(eWayBillNumber);

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject body = requestBuilder.buildEwayBillFileRequest(loginId, userType, eWayBillRequest);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.eWayBillManuallyExtended, body)
                .enqueue(new EWayBillResponseHandler(this, eWayBillNumber));
    }

    /**
     * Posts new vehicle and transport details for a bill. All seven inputs are also handed to
     * VehicleUpdateCallback so that the retry listeners can call this method again with identical
     * values.
     */
    final void updateVehicle(String eWayBillNumber, String vehicleNumber,
                             String transportDocumentNumber, String transportDocumentDate,
                             String modeOfTransport, String placeOfConsignor,
                             String stateOfConsignor) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String userType = AppUtil.prefs.getLastLoginTime();

        JsonArray eWayBillRequest = new JsonArray();
        // Here the number arrives as a String, so it goes into the array as a JSON string, unlike
        // the long used by stop and extend.
        eWayBillRequest.add(eWayBillNumber);

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject body = requestBuilder.buildEwayBillTransportRequest(loginId,
                userType,
                eWayBillRequest,
                vehicleNumber,
                transportDocumentNumber,
                transportDocumentDate,
                modeOfTransport,
                placeOfConsignor,
                stateOfConsignor);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.updateVehicleByEWayBill, body)
                .enqueue(new VehicleUpdateCallback(this,
                        eWayBillNumber,
                        vehicleNumber,
                        transportDocumentNumber,
                        transportDocumentDate,
                        modeOfTransport,
                        placeOfConsignor,
                        stateOfConsignor));
    }

    /**
     * Shows a copy of bitmap in qrCodeImage. The copy has the same width, height and config and is
     * produced by drawing the source through an identity Matrix, so the pixels are unchanged.
     * bitmap must not be null, because getWidth is called on it first.
     */
    public final void setQrCodeBitmap(Bitmap bitmap) {
        Bitmap generatedQrCodeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(generatedQrCodeBitmap);
        canvas.drawBitmap(bitmap, new Matrix(), null);

        qrCodeImage.setImageBitmap(generatedQrCodeBitmap);
    }

    /**
     * Sets the locale before setContentView so the inflated layout picks up localized strings.
     * Starts the details request early, then wires the views and buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.updated_e_way_bill_detail_layout);
        manuallyExtendButton = findViewById(R.id.btnManuallyExtend);
        stopEWayBillButton = findViewById(R.id.btnStopEWayBil);
        updateVehicleButton = findViewById(R.id.btnUpdateVehicle);
        shareImage = findViewById(R.id.img_share);
        rootContent = findViewById(R.id.root_content);
        header = findViewById(R.id.header);
        // The share icon triggers shareScreenshot, which needs rootContent and header, so both are
        // looked up before this listener can ever run.
        shareImage.setOnClickListener(v -> shareScreenshot(v));
        qrCodeImage = findViewById(R.id.e_way_bill_qr_code);

        // The request is only enqueued here. The view lookups that follow still complete within
        // this same onCreate call.
        loadEWayBillDetails(getIntent().getStringExtra("EWayBillNumber"));

        dataLayout = findViewById(R.id.dataLL);
        titleText = findViewById(R.id.title);
        eWayBillNumberText = findViewById(R.id.tv_e_way_bill_number);
        eWayBillDateText = findViewById(R.id.tv_e_way_bill_date);
        generatedByText = findViewById(R.id.tv_generated_by);
        validFromText = findViewById(R.id.tv_valid_from);
        validUntilText = findViewById(R.id.tv_valid_until);
        supplierGstinText = findViewById(R.id.tv_gstin_of_supplier);
        extendedTimesText = findViewById(R.id.tv_extended_times);
        dispatchPlaceText = findViewById(R.id.tv_place_of_dispatch);
        recipientGstinText = findViewById(R.id.tv_gstin_of_recipient);
        deliveryPlaceText = findViewById(R.id.tv_place_of_delivery);
        documentNoText = findViewById(R.id.tv_document_no);
        documentDateText = findViewById(R.id.tv_document_date);
        transactionTypeText = findViewById(R.id.tv_transaction_type);
        goodsValueText = findViewById(R.id.tv_value_of_goods);
        hsnCodeText = findViewById(R.id.tv_hsn_code);
        transportReasonText = findViewById(R.id.tv_reason_of_transportation);
        transporterText = findViewById(R.id.tv_transporter);

        // Missing extras default to false, which falls into the last branch below and hides both
        // buttons.
        isExpired = getIntent().getBooleanExtra("isExpired", false);
        isExtended = getIntent().getBooleanExtra("isExtend", false);

        // Expired and not extended shows both buttons. Extended and not expired shows only stop.
        // Any other combination, for example both true, hides both.
        if (isExpired && !isExtended) {
            manuallyExtendButton.setVisibility(View.VISIBLE);
            stopEWayBillButton.setVisibility(View.VISIBLE);
        } else if (!isExpired && isExtended) {
            manuallyExtendButton.setVisibility(View.GONE);
            stopEWayBillButton.setVisibility(View.VISIBLE);
        } else {
            manuallyExtendButton.setVisibility(View.GONE);
            stopEWayBillButton.setVisibility(View.GONE);
        }

        // The hour check runs after the expiry logic and overrides the extend button either way.
        // At 18:30 HOUR_OF_DAY is 18, so the button shows even for a bill that is not expired. At
        // 16:59 it is 16, so the button hides even if the branch above showed it.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Manual extension is only offered from 17:00 onwards
        if (hour > 16) {
            manuallyExtendButton.setVisibility(View.VISIBLE);
        } else {
            manuallyExtendButton.setVisibility(View.GONE);
        }

        // The back arrow closes only this activity.
        backImage = findViewById(R.id.backImage);
        backImage.setOnClickListener(v -> finish());

        stopEWayBillButton.setOnClickListener((View v) -> showStopDialog(v));
        manuallyExtendButton.setOnClickListener((View v) -> showManualExtendDialog(v));
        updateVehicleButton.setOnClickListener(v -> showUpdateVehicleDialog(v));
    }

    /**
     * Confirm dialog for stopping the bill. Only OK issues the request; cancel, close and back
     * simply dismiss it.
     */
    private void showStopDialog(View view) {
        final Dialog dialog = new Dialog(UpdatedEWayBillDetailActivity.this);
        // The no-title feature must be requested before setContentView, otherwise Android throws
        // when the window is already configured.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_stop_e_way_bill_layout);

        Window window = dialog.getWindow();
        // A transparent window background lets the rounded or custom shape of the dialog layout
        // show instead of the default frame.
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView msg = dialog.findViewById(R.id.title_msg);
        msg.setText(getString(R.string.are_you_sure_want_to_stop_this_bill) + " " + getIntent().getStringExtra("EWayBillNumber") + " ?");

        Button btnOk = dialog.findViewById(R.id.btnOk);
        // The dialog is dismissed before the request so the progress spinner shown by stopEWayBill
        // is not hidden behind it.
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            // Fails with a NullPointerException right away if the extra is missing. Long.parseLong
            // then throws NumberFormatException for any non-digit text, for example a value
            // containing a space.
            Objects.requireNonNull(getIntent().getStringExtra("EWayBillNumber"));
            stopEWayBill(Long.parseLong(getIntent().getStringExtra("EWayBillNumber")));
        });


        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();

        });
        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(v -> dialog.dismiss());

        // Outside taps do nothing, so the user must choose a button, close or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirm dialog for manual extension. It uses the same structure as showStopDialog, but OK
     * calls manuallyExtend instead.
     */
    private void showManualExtendDialog(View view) {
        final Dialog dialog = new Dialog(UpdatedEWayBillDetailActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_manually_extend_layout);

        Window window = dialog.getWindow();
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView msg = dialog.findViewById(R.id.title_msg);
        msg.setText(getString(R.string.are_you_sure_want_to_manually_stopped_this_bill) + " " + getIntent().getStringExtra("EWayBillNumber") + " ?");

        Button btnOk = dialog.findViewById(R.id.btnOk);

        // Dismisses first, then parses the intent number as a long. A missing or non-numeric extra
        // throws here, just as in the stop dialog.
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            Objects.requireNonNull(getIntent().getStringExtra("EWayBillNumber"));
            manuallyExtend(Long.parseLong(getIntent().getStringExtra("EWayBillNumber")));
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();

        });

        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(v -> dialog.dismiss());


        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Form dialog for new vehicle details. The dialog stays open until validation passes or the
     * user cancels or closes it.
     */
    private void showUpdateVehicleDialog(View view) {
        final Dialog dialog = new Dialog(UpdatedEWayBillDetailActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_vehicle_layout);

        Window window = dialog.getWindow();
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Vehicle number, place and state of consignor always start empty. Only the three
        // transport fields can be prefilled from the first loaded vehicle.
        MaterialEditText vehicleNoEditText = dialog.findViewById(R.id.vehicleNo);
        MaterialEditText transportDocumentNumberEditText = dialog.findViewById(R.id.transportDocumentNumber);
        MaterialEditText transportDocumentDateEditText = dialog.findViewById(R.id.transportDocumentDate);
        MaterialEditText modeOfTransportEditText = dialog.findViewById(R.id.modeOfTransport);
        MaterialEditText placeOfConsignorEditText = dialog.findViewById(R.id.placeOfConsignor);
        MaterialEditText stateOfConsignorEditText = dialog.findViewById(R.id.stateOfConsignor);

        // Prefilled only when at least one vehicle entry is loaded. If the list is empty, these
        // fields start empty.
        if (!vehicleDetailsList.isEmpty()) {
            transportDocumentNumberEditText.setText(vehicleDetailsList.get(0).transportDocumentNumber);
            transportDocumentDateEditText.setText(vehicleDetailsList.get(0).transportDocumentDate);
            modeOfTransportEditText.setText(vehicleDetailsList.get(0).mode);
        }

        Button btnOk = dialog.findViewById(R.id.btnOk);
        // OK does not dismiss directly: validateVehicleForm dismisses the form only when every
        // field passes, and otherwise leaves it open with error marks.
        btnOk.setOnClickListener(v -> validateVehicleForm(vehicleNoEditText,
                transportDocumentNumberEditText,
                transportDocumentDateEditText,
                modeOfTransportEditText,
                placeOfConsignorEditText,
                stateOfConsignorEditText,
                dialog,
                v));

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(v -> dialog.dismiss());

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Last step before the vehicle request. It shows the vehicle and bill numbers and offers only
     * OK and close, with no cancel button.
     */
    private void showUpdateVehicleConfirmDialog(String eWayBillNumber,
                                                String vehicleNumber,
                                                String transportDocumentNumber,
                                                String transportDocumentDate,
                                                String modeOfTransport,
                                                String placeOfConsignor,
                                                String stateOfConsignor) {
        final Dialog dialog = new Dialog(UpdatedEWayBillDetailActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_vehicle_confirm_layout);

        Window window = dialog.getWindow();
        Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView msg = dialog.findViewById(R.id.title_msg);
        // The message is built in English here rather than from a string resource, so it does not
        // follow the locale set in onCreate.
        msg.setText("Are you sure, you want to update vehicle no "
                + vehicleNumber
                + " on E-Way Bill no "
                + eWayBillNumber);

        Button btnOk = dialog.findViewById(R.id.btnOk);

        // OK dismisses this dialog and then calls updateVehicle with exactly the values that
        // passed validation.
        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            updateVehicle(eWayBillNumber,
                    vehicleNumber,
                    transportDocumentNumber,
                    transportDocumentDate,
                    modeOfTransport,
                    placeOfConsignor,
                    stateOfConsignor);
        });

        // Closing discards the entered values, since the form dialog was already dismissed.
        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(v -> dialog.dismiss());

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Checks all six fields in one pass without stopping at the first failure, so every empty
     * field is marked at once. On success it trims all values, dismisses the form and opens the
     * confirm dialog with the bill number from the intent.
     */
    private void validateVehicleForm(MaterialEditText vehicleNoEditText, MaterialEditText transportDocumentNumberEditText, MaterialEditText transportDocumentDateEditText, MaterialEditText modeOfTransportEditText, MaterialEditText placeOfConsignorEditText, MaterialEditText stateOfConsignorEditText, Dialog dialog, View v) {
        // Only the vehicle field's old error is cleared up front. The other fields get an error
        // only when they fail again.
        vehicleNoEditText.setError(null);

        boolean cancel = false;
        View focusView = null;

        // The empty check trims, but the pattern check below uses the untrimmed text. So
        // "MH12AB1234 " with a trailing space passes this test yet fails the pattern.
        if (TextUtils.isEmpty(vehicleNoEditText.getText().toString().trim())) {
            vehicleNoEditText.setError(getString(R.string.please_provide_vehicle_number));
            focusView = vehicleNoEditText;
            cancel = true;
        } else if (!vehicleNoEditText.getText().toString().matches("^[a-zA-Z]{2}[0-9]{2}[A-Za-z]{0,2}[0-9]{4}")) {
            vehicleNoEditText.setError(getString(R.string.please_provide_valid_vehicle_number));
            focusView = vehicleNoEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(transportDocumentNumberEditText.getText().toString().trim())) {
            transportDocumentNumberEditText.setError("Please provide transport document number.");
            focusView = transportDocumentNumberEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(transportDocumentDateEditText.getText().toString().trim())) {
            transportDocumentDateEditText.setError("Please provide transport document date.");
            focusView = transportDocumentDateEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(modeOfTransportEditText.getText().toString().trim())) {
            modeOfTransportEditText.setError("Please provide mode of transport.");
            focusView = modeOfTransportEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(placeOfConsignorEditText.getText().toString().trim())) {
            placeOfConsignorEditText.setError("Please provide place of consignor.");
            focusView = placeOfConsignorEditText;
            cancel = true;
        }

        if (TextUtils.isEmpty(stateOfConsignorEditText.getText().toString().trim())) {
            stateOfConsignorEditText.setError("Please provide state of consignor.");
            focusView = stateOfConsignorEditText;
            cancel = true;
        }

        // cancel is set only together with focusView, so focusView is non-null whenever this
        // branch runs.
        if (cancel) {
            // Focus the last field that failed validation
            focusView.requestFocus();
        } else {
            dialog.dismiss();

            // Values are trimmed before use, so surrounding spaces in the other five fields never
            // reach the request.
            String vehicleNo = vehicleNoEditText.getText().toString().trim();
            String transportDocumentNumber = transportDocumentNumberEditText.getText().toString().trim();
            String transportDocumentDate = transportDocumentDateEditText.getText().toString().trim();
            String modeOfTransport = modeOfTransportEditText.getText().toString().trim();
            String placeOfConsignor = placeOfConsignorEditText.getText().toString().trim();
            String stateOfConsignor = stateOfConsignorEditText.getText().toString().trim();

            // The bill number comes from the intent extra and is passed on as a String, so it is
            // not parsed here.
            showUpdateVehicleConfirmDialog(getIntent().getStringExtra("EWayBillNumber"),
                    vehicleNo,
                    transportDocumentNumber,
                    transportDocumentDate,
                    modeOfTransport,
                    placeOfConsignor,
                    stateOfConsignor);
        }
    }

    /**
     * RecyclerView adapter that shows one row per EWayBillVehicle. It keeps the list reference it
     * was given, so later changes to that list show up once the adapter is notified.
     */
    class EWayBillVehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Only read by onBindViewHolder and getItemCount, and never copied.
         */
        List<EWayBillVehicle> vehicles;
        private final Context context;

        public EWayBillVehicleAdapter(Context context, List<EWayBillVehicle> vehicles) {
            this.context = context;
            this.vehicles = vehicles;
        }

        /**
         * Inflates a row without attaching it, because RecyclerView attaches the view to parent
         * itself.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.expandable_eway_bill_vehicle_details, parent, false);
            return new UpdatedEWayBillDetailActivity.EWayBillVehicleAdapter.VehicleViewHolder(v);
        }

        /**
         * The casts are safe because onCreateViewHolder only ever creates VehicleViewHolder. Mode,
         * vehicle or document number, origin, entry date and entry user are copied into the five
         * text views in that order.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((UpdatedEWayBillDetailActivity.EWayBillVehicleAdapter.VehicleViewHolder) holder).modeText.setText(vehicles.get(position).mode);
            ((UpdatedEWayBillDetailActivity.EWayBillVehicleAdapter.VehicleViewHolder) holder).transDocNoText.setText(vehicles.get(position).vehicleNoOrTransDocNo);
            ((UpdatedEWayBillDetailActivity.EWayBillVehicleAdapter.VehicleViewHolder) holder).fromText.setText(vehicles.get(position).from);
            ((UpdatedEWayBillDetailActivity.EWayBillVehicleAdapter.VehicleViewHolder) holder).enteredDateText.setText(vehicles.get(position).enteredDate);
            ((UpdatedEWayBillDetailActivity.EWayBillVehicleAdapter.VehicleViewHolder) holder).enteredByText.setText(vehicles.get(position).enteredBy);

        }

        /**
         * One row per vehicle, so an empty list shows no rows.
         */
        @Override
        public int getItemCount() {
            return vehicles.size();
        }

        /**
         * Looks up the five row text views once per inflated row, so binding only sets their text.
         */
        class VehicleViewHolder extends RecyclerView.ViewHolder {
            TextView modeText;
            TextView transDocNoText, fromText, enteredDateText, enteredByText;

            public VehicleViewHolder(View view) {
                super(view);
                modeText = view.findViewById(R.id.tv_mode);
                transDocNoText = view.findViewById(R.id.tv_vehicle_trans_doc_no);
                fromText = view.findViewById(R.id.tv_from);
                enteredDateText = view.findViewById(R.id.tv_entered_date);
                enteredByText = view.findViewById(R.id.tv_entered_by);
            }
        }
    }
}
