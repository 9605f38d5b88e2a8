/*
 * Shows the contact details of a load posting's owner, taken from intent extras, and offers to
 * send an SMS about that posting. The send button is hidden when the stored login id matches the
 * posting's login id. Otherwise the button opens LoadBoardSMS with that id as its PostingId extra
 * and closes this screen.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

public class LoadBoardViewContactInfo extends Activity {
    TextView customerName,mobileNo,emailId,company,location;
    Button sendSmsButton,cancelButton;
    /**
     * The posting owner's login id from the intent; it is passed on as LoadBoardSMS's PostingId.
     */
    String PostingLoginId;

    static {
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.setLocale(this);
        setContentView(R.layout.load_view_contact_info);
        // prefs must exist before getLoginId is read below.
        if(AppUtil.prefs==null){
            AppUtil.prefs = new PrefsManager(this);
        }

        customerName=(TextView)findViewById(R.id.customerName);
        mobileNo=(TextView)findViewById(R.id.mobileNo);
        emailId=(TextView)findViewById(R.id.emailId);
        company=(TextView)findViewById(R.id.company);
        location=(TextView)findViewById(R.id.location);
        sendSmsButton=(Button)findViewById(R.id.SendSMS);
        cancelButton=(Button)findViewById(R.id.Cancel);

        Intent intent=getIntent();
        String name=intent.getStringExtra("FullName");
        // The UserName extra is displayed in the mobile number field.
        String number=intent.getStringExtra("UserName");
        String mail=intent.getStringExtra("Email");
        String companyName=intent.getStringExtra("CompanyName");
        String currentLocation=intent.getStringExtra("FromCity");
        PostingLoginId=intent.getStringExtra("PostingLoginId");

        customerName.setText(name);
        mobileNo.setText(number);
        emailId.setText(mail);
        company.setText(companyName);
        location.setText(currentLocation);

        //PostingLoginId is the Posting LoginId
        //AppUtil.prefs.getLoginId() is your id
        if(AppUtil.prefs.getLoginId().matches(PostingLoginId)){
            sendSmsButton.setVisibility(View.GONE);
        }
        else {
            sendSmsButton.setVisibility(View.VISIBLE);
        }

        sendSmsButton.setOnClickListener(v -> onSendSmsClicked(v));
        cancelButton.setOnClickListener(v ->onCancelClicked(v));
    }

    private void onSendSmsClicked(View v){
        Intent intent = new Intent(LoadBoardViewContactInfo.this, LoadBoardSMS.class);
        intent.putExtra("PostingId",PostingLoginId);
        startActivity(intent);
        // finish removes this screen, so going back from the SMS screen returns to whatever opened
        // this one.
        finish();
    }
    private void onCancelClicked(View v){ finish();}
}
