/*
 * Shows a selfie example screen in the app's chosen language. Both the image button and the "OK,
 * got it" button close it and return to the previous screen.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

public class SelfieViewExampleActivity extends Activity {
    ImageButton selfieImageButton;
    Button okGotItButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the layout inflates with localized strings.
        AppUtil.setLocale(this);
        setContentView(R.layout.selfie_view_example_activity);


       selfieImageButton = (ImageButton) findViewById(R.id.btnImage);
        okGotItButton = (Button) findViewById(R.id.ok_got_it_button);
        // Both listeners only call finish(), so either tap simply closes this screen.
        selfieImageButton.setOnClickListener(v -> {
            onSelfieImageClicked(v);
        });
        okGotItButton.setOnClickListener(v -> {
            onOkGotItClicked(v);
        });
    }

    private void onSelfieImageClicked(View view) {
        finish();
    }

    private void onOkGotItClicked(View view){
       finish();
    }
}
