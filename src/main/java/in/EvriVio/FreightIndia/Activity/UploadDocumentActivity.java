/*
 * Presents three document tiles and a skip button on one screen. Each tile starts its own document
 * activity and finishes this one, so Back does not return here. Skip opens a titleless popup whose
 * radio choice only restyles its OK button; OK then starts LoginActivity and finishes this screen
 * whatever was checked, while the close button just dismisses the popup.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.R;

public class UploadDocumentActivity extends Activity {

    ImageView panCardImage;
    ImageView selfieImage;
    ImageView businessIdImage;
    Button skipButton;

    /**
     * A new Dialog is built on every skip tap; touches outside it do not cancel it, so only the
     * close button or Back dismisses it.
     */
    private void showPopup() {
        Dialog dialog = new Dialog(UploadDocumentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upload_document_popup);

        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        Button okButton = dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(v -> {
            onPopupOkClick(v);
        });

        ImageButton closeButton = dialog.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> {
            dismissPopup(dialog, v);
        });

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            updateSubmitButton(okButton, group, checkedId);
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Goes to LoginActivity without reading the radio group's selection.
     */
    private void onPopupOkClick(View view) {
        startActivity(new Intent(UploadDocumentActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * group and checkedId are not read: any selection applies the same submit text, orange
     * background and button style, so later changes leave the button as the first one did.
     */
    private void updateSubmitButton(Button submitBtn, RadioGroup group, int checkedId) {
        submitBtn.setText(getString(R.string.submit));
        submitBtn.setBackgroundResource(R.drawable.button_orange);
        submitBtn.setTextAppearance(this, R.style.buttonStyle);
    }

    /**
     * Static because it touches only the dialog passed in.
     */
    private static void dismissPopup(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onSkipClick(View view) {
        showPopup();
    }

    /**
     * Calling finish() after startActivity takes this screen off the back stack; the selfie and
     * business-proof tiles below do the same.
     */
    private void onPanCardClick(View view) {
        startActivity(new Intent(UploadDocumentActivity.this, YourPanCardDocumentActivity.class));
        finish();
    }

    private void onSelfieClick(View view) {
        startActivity(new Intent(UploadDocumentActivity.this, YourSelfieDocumentActivity.class));
        finish();
    }

    private void onBusinessProofClick(View view) {
        startActivity(new Intent(UploadDocumentActivity.this, YourBusinessProofDocumentActivity.class));
        finish();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(UploadDocumentActivity.this);
        setContentView(R.layout.upload_document_activity_layout);

        panCardImage = findViewById(R.id.upload_pancard);
        selfieImage = findViewById(R.id.upload_selfie);
        businessIdImage = findViewById(R.id.upload_business_id);
        skipButton = findViewById(R.id.skip_button);

        skipButton.setOnClickListener(v -> {
            onSkipClick(v);
        });

        panCardImage.setOnClickListener(v -> {
            onPanCardClick(v);
        });

        selfieImage.setOnClickListener(v -> {
            onSelfieClick(v);
        });

        businessIdImage.setOnClickListener(v -> {
            onBusinessProofClick(v);
        });
    }
}
