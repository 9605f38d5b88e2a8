package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

/**
 * Example screen for the PAN card photo, opened from the "View example" link of
 * YourPanCardDocumentActivity. The image button and "OK, got it" both close it.
 */
public class PanCardViewExampleActivity extends Activity {

    ImageButton imageButton;
    Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.pan_card_view_example);

        imageButton = findViewById(R.id.btnImage);
        okButton = findViewById(R.id.ok_got_it_button);

        imageButton.setOnClickListener(this::onImageClicked);
        okButton.setOnClickListener(this::onOkClicked);
    }

    private void onImageClicked(View view) {
        finish();
    }

    private void onOkClicked(View view) {
        finish();
    }
}
