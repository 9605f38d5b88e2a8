/*
 * Shows a promo screen with three actions: close it, open the subscription packages screen
 * (finishing this one), or open an enquiry form dialog. The form fills name, phone and email from
 * the shared preferences and validates them. It then calls sendEnquiry, which shows a blocking
 * progress dialog and posts the request asynchronously with an EnquiryCallback. That callback
 * reads progressDialog from this activity to hide it and calls sendEnquiry again on retry, so both
 * are shared state. AppUtil.prefs must be non-null before the form opens, and onCreate ensures
 * this.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;

import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.util.ArrayList;
import java.util.Objects;

public class EWayBillPromoActivity extends AppCompatActivity {

    /**
     * Created on the first sendEnquiry and reused for every retry; EnquiryCallback dismisses it
     * when a response or failure arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Set by showBookDemoDialog; the dialog's submit path closes the dialog through this field.
     */
    EnquiryDialog enquiryDialog;
    ImageView closeButton;

    ArrayList<String> tokens = new ArrayList<>();
    Button subscribeButton, bookDemoButton;

    ArrayList<String> labels = new ArrayList<>();


    /**
     * Parameter v is there only so this fits View.OnClickListener as a method reference. Finishing
     * removes the promo from the back stack once the packages screen starts.
     */
    private void openSubscriptionPackages(final View v){
        startActivity(new Intent(EWayBillPromoActivity.this, ManageSubscriptionPackages.class));
        finish();
    }

    private void showBookDemoDialog(View v){
        // A new dialog is built on each click; its onCreate, and so its view lookups and prefills,
        // runs when show() is first called.
        enquiryDialog = new EWayBillPromoActivity.EnquiryDialog(this);
        enquiryDialog.setTitle(getString(R.string.add_enquiry));
        // Showing a dialog over a finishing activity can fail, so show() is skipped then; the size
        // settings below still run.
        if (!this.isFinishing()){
            enquiryDialog.show();
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = enquiryDialog.getWindow();
        enquiryDialog.setCanceledOnTouchOutside(false);
        // Throws NullPointerException here if the dialog has no window, before its attributes are
        // read.
        Objects.requireNonNull(window);
        // Starts from the window's current attributes so that only width and height change.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    // Enquiry
    final void sendEnquiry(final String email, final String message){
        // Blocks the screen with a non-cancelable progress dialog until EnquiryCallback dismisses
        // it. Name and mobile come from preferences, not from the form; only email and message
        // come from the arguments. The callback keeps email and message, so a retry from an error
        // alert comes back through this method with the same values and creates a new call and
        // callback. Category and subject are fixed.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();

        String fullName = AppUtil.prefs.getFullName();
        String mobile = AppUtil.prefs.getMobileNo();
        String categoryId = "15";
        String subject = "EwayBill Inquiry";

        JsonObject object = new ApiRequestBuilder().buildEnquiryRequest(fullName, mobile, email, categoryId, subject, message);
        // enqueue returns at once, and the result reaches EnquiryCallback later as onResponse or
        // onFailure.
        ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.saveInquiry, object).enqueue(new EnquiryCallback(this, email, message));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.e_way_bill_promo_layout);

        // sendEnquiry and the enquiry dialog both read AppUtil.prefs, so it is created here if no
        // earlier screen set it.
        if (AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(EWayBillPromoActivity.this);

        closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        subscribeButton = findViewById(R.id.btnSubscribeNow);
        bookDemoButton = findViewById(R.id.btnBookADemo);

        subscribeButton.setOnClickListener(this::openSubscriptionPackages);
        bookDemoButton.setOnClickListener(this::showBookDemoDialog);


    }

    /**
     * Inner class so it can call the activity's sendEnquiry and close itself through the
     * activity's enquiryDialog field. Name and phone are read-only from preferences; email is
     * editable only when preferences hold none.
     */
    private class EnquiryDialog extends Dialog {

        private MaterialEditText nameField, emailField, phoneField, messageField;
        Button sendButton;
        Context context;

        public EnquiryDialog(Context c) {
            super(c);
            this.context = c;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, because Android rejects a window feature request
            // once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.eway_bill_enquiry_layout);



            nameField = findViewById(R.id.nameEnquiry);
            emailField = findViewById(R.id.emailEnquiry);
            phoneField = findViewById(R.id.phoneEnquiry);
            messageField = findViewById(R.id.messageEnquiry);
            // Default message text; the cursor is then placed after its last character so typing
            // appends to it.
            messageField.setText("Enquiry Generate For EWay Bill.");
            messageField.setSelection(Objects.requireNonNull(messageField.getText()).length());

            sendButton = findViewById(R.id.buttonEnquiry);


            nameField.setText(AppUtil.prefs.getFullName());
            phoneField.setText(AppUtil.prefs.getMobileNo());

            emailField.setText(AppUtil.prefs.getEmail());


            // Edits here would not reach the request anyway, since sendEnquiry reads name and
            // mobile from preferences; black text is set explicitly on the disabled fields.
            nameField.setEnabled(false);
            nameField.setTextColor(Color.BLACK);

            phoneField.setEnabled(false);
            phoneField.setTextColor(Color.BLACK);

            // Email is locked only when preferences supplied one; otherwise the user types it, and
            // that typed value is what sendEnquiry receives.
            if (!Objects.requireNonNull(emailField.getText()).toString().isEmpty()) {
                emailField.setEnabled(false);
                emailField.setTextColor(Color.BLACK);
            } else {
                emailField.setEnabled(true);
            }

            sendButton.setOnClickListener(this::onSendClicked);

        }

        private void onSendClicked(View v) {
            validateAndSubmit();
        }

        /**
         * Checks name, phone, email and message in that order, and each failure overwrites
         * focusView, so focus goes to the last failing field. For example, with empty phone and
         * empty message both show errors but message gets focus. Only when every check passes is
         * the enquiry sent and the dialog closed.
         */
        private void validateAndSubmit() {
            boolean cancel = false;
            View focusView = null;

            // Clears errors left from a previous attempt so only the current failures are shown.
            nameField.setError(null);
            emailField.setError(null);
            phoneField.setError(null);
            messageField.setError(null);

            if (TextUtils.isEmpty(Objects.requireNonNull(nameField.getText()).toString().trim())){
                nameField.setError(getContext().getString(R.string.provide_first_name));
                focusView = nameField;
                cancel = true;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(phoneField.getText()).toString().trim())){
                phoneField.setError(getContext().getString(R.string.provide_mobile_no));
                focusView = phoneField;
                cancel = true;
            } else if (!phoneField.getText().toString().matches("^[6-9][0-9]{9}")){
                phoneField.setError(getContext().getString(R.string.mobile_no_characters));
                focusView = phoneField;
                cancel = true;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())){
                emailField.setError(getContext().getString(R.string.provide_email));
                focusView = emailField;
                cancel = true;
            } else if (!emailField.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")) {
                emailField.setError(getContext().getString(R.string.invalid_email));
                focusView = emailField;
                cancel = true;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(messageField.getText()).toString().trim())){
                messageField.setError(getContext().getString(R.string.write_your_messge));
                focusView = messageField;
                cancel = true;
            }

            if (cancel) {
                // Focus the last form field with an error.
                focusView.requestFocus();
            } else {
                // Only the trimmed email and message are passed; name and mobile are read again
                // from preferences inside sendEnquiry.
                sendEnquiry(emailField.getText().toString().trim(), messageField.getText().toString().trim());
                // Closes the dialog through the activity's field, which holds this dialog when it
                // was opened by showBookDemoDialog.
                enquiryDialog.dismiss();
            }
        }
    }
}
