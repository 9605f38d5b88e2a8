/*
 * Shows the status, truck counts and reporting time of a posted load, read from intent extras, and
 * opens related screens for it. onCreate binds the views and wires the back, transporter details,
 * quotation details, view and accept-quotation buttons, each of which forwards the LoadPostId_asd
 * extra (default 0). Status 0 is worked out by comparing the StringDate extra with today: a past
 * date reads Pending, and today or later reads Open. progressDialog is left package-visible and
 * null here, so that ViewDetailsClickListener can create it and TruckDetailsResponseCallback can
 * dismiss it.
 */
package in.EvriVio.FreightIndia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.EvriVio.FreightIndia.Activity.QuotaionDetails;
import in.EvriVio.FreightIndia.Activity.TransporterDetails;
import in.EvriVio.FreightIndia.loadboard.AcceptedQuotations;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Load details Allocation on Load Details for post load details
 */

public class AssignTruckDetails extends AppCompatActivity {

    private TextView loadStatusView, requiredTruckView, balanceTruckView, reportingTimeView;
    private RelativeLayout cardLayout;
    private LinearLayout imageSourceLayout, buttonLayout;
    private Button viewButton, acceptQuotationButton, transporterDetailsButton,quotationDetailsButton;
    private ImageButton backButton;
    /**
     * Stays null until the first details request creates it, and that one instance is reused by
     * every later retry.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_truck_details);

        cardLayout=(RelativeLayout)findViewById(R.id.card);
        imageSourceLayout=(LinearLayout)findViewById(R.id.imageSource);
        loadStatusView=(TextView)findViewById(R.id.loadStatus);
        requiredTruckView =(TextView)findViewById(R.id.reqTruck);
        balanceTruckView=(TextView)findViewById(R.id.balanceTruck);
        reportingTimeView=(TextView)findViewById(R.id.reportingTime);
        buttonLayout=(LinearLayout)findViewById(R.id.btnLL1);
        transporterDetailsButton=(Button) findViewById(R.id.transporterDetails1);
        viewButton=(Button)findViewById(R.id.view1);
        acceptQuotationButton=(Button)findViewById(R.id.acceptQuotation);
        backButton=(ImageButton)findViewById(R.id.btnImage);
        quotationDetailsButton=(Button)findViewById(R.id.postedquotationDetails);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        transporterDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(AssignTruckDetails.this, TransporterDetails.class);
                // The id is passed on under the key LoadPostId, and the same value goes to the
                // quotation details screen. An absent extra sends 0.
                intent.putExtra("LoadPostId",getIntent().getIntExtra("LoadPostId_asd",0));
               startActivity(intent);
            }
        });

        quotationDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AssignTruckDetails.this, QuotaionDetails.class);
                intent.putExtra("LoadPostId",getIntent().getIntExtra("LoadPostId_asd",0));
                startActivity(intent);
            }
        });

        // The listener keeps a reference to this activity so it can read the intent extras and
        // share progressDialog with the response callback.
        viewButton.setOnClickListener(new ViewDetailsClickListener(this));

        // The accepted quotations screen reads the load from the stored posting id.
        acceptQuotationButton.setOnClickListener(v -> {
            AppUtil.prefs.setPostingId(String.valueOf(getIntent().getIntExtra("LoadPostId_asd", 0)));
            startActivity(new Intent(AssignTruckDetails.this, AcceptedQuotations.class));
        });


        String StringDate=getIntent().getStringExtra("StringDate");

        Date formattedDate = null;
        // Input dates are expected as yyyy-MM-dd. A parse failure is only printed, which leaves
        // formattedDate null.
        DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            formattedDate = inputFormatter.parse(StringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //set the required format
        SimpleDateFormat outputFormatter = new SimpleDateFormat("dd MMM yyyy");
        // If parsing failed, the raw string is kept. Parsing it again below with dd MMM yyyy then
        // fails too, d2 stays null, diff becomes 0 and the status shows Open.
        String fDate = formattedDate != null ? outputFormatter.format(formattedDate) : StringDate;


        // Statuses 1 to 3 map to fixed labels below. Any other non-zero value sets no text, so the
        // layout's own text stays.
        if (getIntent().getIntExtra("LoadStatus_asd",0)==0)
        {

            // Today is formatted and then parsed back in the same pattern to drop the time of day.
            // Both dates are then at midnight, so a load dated today gives 0 rather than a
            // negative value, and it shows Open instead of Pending.
            String currentDate = new SimpleDateFormat("dd MMM yyyy").format(Calendar.getInstance().getTime());


            //for date convert into the same format
            DateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy");
            Date d1 = null;
            Date d2 = null;

            try {
                d1 = dateFormatter.parse(currentDate);
                d2 = dateFormatter.parse(fDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Example: a load dated one day before today gives roughly -86,400,000 ms and shows
            // Pending. A load dated today gives 0 and shows Open.
            long diff = d2 != null ? diffMillis(d1, d2) : 0;
            if (diff < 0) {
                loadStatusView.setText("Pending");

            } else {
                loadStatusView.setText("Open");
            }
        }
        else if(getIntent().getIntExtra("LoadStatus_asd",0)==1)
        {
            loadStatusView.setText("FulFilled");
        }
        else if(getIntent().getIntExtra("LoadStatus_asd",0)==2)
        {
            loadStatusView.setText("Cancel");
        }
        else if(getIntent().getIntExtra("LoadStatus_asd",0)==3)
        {
            loadStatusView.setText("Assigned");
        }


        //Required truck
        if (getIntent().getIntExtra("RequirdTruck_asd",0)==0)
        {
            requiredTruckView.setText("NA");
        }
        else
        {
            // Appending an empty string turns the int into text. setText(int) would treat the
            // number as a string resource id instead.
            requiredTruckView.setText(getIntent().getIntExtra("RequirdTruck_asd",0)+"");
        }

        //Balance Truck
        if (getIntent().getIntExtra("BalanceTruck_asd",0)==0)
        {
            balanceTruckView.setText("NA");
        }
        else
        {
            balanceTruckView.setText(getIntent().getIntExtra("BalanceTruck_asd",0)+"");
        }

        //Report Time
        if (getIntent().getIntExtra("ReportingTime_asd",0)==0)
        {
            reportingTimeView.setText("NA");
        }
        else
        {
            // The extra is used directly as an index into time_data. Because 0 shows NA, entry 0
            // is never displayed from here.
            reportingTimeView.setText(getResources().getStringArray(R.array.time_data)[getIntent().getIntExtra("ReportingTime_asd", 0)]);
        }


    }


    /**
     * Returns d2 minus d1 in milliseconds, which is positive when d2 is later. onCreate passes
     * today as d1 and the load date as d2.
     */
    public long diffMillis(Date d1, Date d2){


        return d2.getTime() - d1.getTime();

    }

}
