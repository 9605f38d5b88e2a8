/*
 * Shows the business_proof_view_example layout after AppUtil.setLocale and closes itself when
 * either its image button or its OK button is tapped.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

public class BusinessProofViewExampleActivity extends Activity {

    ImageButton imageButton;
    Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.setLocale(this);

        setContentView(R.layout.business_proof_view_example);

        imageButton=findViewById(R.id.btnImage);
        okButton=findViewById(R.id.ok_got_it_button);

        // Both handlers only call finish, so the screen goes back to whatever started it without
        // setting a result or passing any data back.
        imageButton.setOnClickListener(this::onImageClicked);
        okButton.setOnClickListener(this::onOkClicked);
    }

    private void onImageClicked(View view){
        finish();
    }

    private void onOkClicked(View view){
        finish();
    }
}
