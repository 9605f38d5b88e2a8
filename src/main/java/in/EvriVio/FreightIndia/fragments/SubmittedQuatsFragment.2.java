package in.EvriVio.FreightIndia.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import app.session.PrefsManager;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.loadboard.SubmittedQuotationDetails;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubmittedQuatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    ProgressBar progressBar;
    TextView emptyText, countText;
    List<ShipmentData> postings = new ArrayList<>();
    View rootView;
    Context context;
    public static EditText dateField;
    public static String dateValue = "";
    ProgressDialog progressDialog;
    FloatingActionButton fab;
    static SwipeRefreshLayout refreshLayout;
    boolean isLoading = false;
    String pendingQuery = null;
    private static QuotationAdapter adapter;
    private static RecyclerView recyclerView;
    LinearLayout container;
    MaterialAutoCompleteTextView fromAutoComplete;
    Spinner statusSpinner;
    Toolbar toolbar;


    @Override
    public void onDetach() {
        super.onDetach();
        // The context is dropped on detach so the fragment keeps no reference to the activity
        // afterwards.
        context = null;
    }

    @Override
    public void onRefresh() {
        // A refresh that arrives while a fetch is still running is ignored.
        if (!isLoading) {
            isLoading = true;
            // The last spinner entry means "all statuses", so no filter is sent
            if (statusSpinner.getSelectedItemPosition() == 5) {
                pendingQuery = null;
            } else {
                pendingQuery = String.valueOf(statusSpinner.getSelectedItemPosition());
            }
            // Rows from the previous filter are dropped and the adapter is told before the fetch
            // starts. Otherwise the list could show stale cards or hold views bound to positions
            // that no longer exist.
            if (postings.size() != 0) {
                postings.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchSubmittedQuotations();
        }
    }


    /**
     * This nested class is static, so it holds no reference to the fragment. It uses only the
     * context and list it is given.
     */
    private static class QuotationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ShipmentData> postings;
        private final Context context;

        public QuotationAdapter(final Context context, List<ShipmentData> postings) {
            this.context = context;
            this.postings = postings;

        }

        /**
         * The posting id goes both into PrefsManager and into the intent extras for the details
         * screen.
         */
        private void openDetails(final int position, final View v){
            PrefsManager prefsManager = new PrefsManager(context);
            prefsManager.setPostingId(String.valueOf(postings.get(position).postingId));

            final Intent quotation = new Intent(context, SubmittedQuotationDetails.class);
            quotation.putExtra("mypostingid", String.valueOf(postings.get(position).postingId));
                // A time index of 0 means no time was given. Any other value indexes
                // R.array.time_data, so it must be within that array's length.
                if (postings.get(position).timeIndex == 0) {
                    quotation.putExtra("mytime", "NA");
                }
                else {
                    quotation.putExtra("mytime", context.getResources().getStringArray(R.array.time_data)[postings.get(position).timeIndex]);
                }
                // The schedule date is expected as "yyyy-MM-dd" with a literal "T00:00:00" suffix,
                // which is stripped before parsing. If parsing fails, date stays null.
                String dateString = postings.get(position).scheduleDate.replace("T00:00:00", "");
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;

                try {
                    date = format.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd MMM yyyy");

                quotation.putExtra("mydate", dateFormatOut.format(date));
                // Trucks still needed is required minus fulfilled, so 5 required and 2 fulfilled
                // shows "3".
                quotation.putExtra("mytruckreq", Integer.toString(postings.get(position).requiredTrucks - postings.get(position).fulfilledTrucks));
                // matches() takes a pattern with no special characters here, so only the literal
                // text "null" counts as a missing name.
                if (!postings.get(position).companyShortName.matches("null")) {
                    quotation.putExtra("mycompanyname", postings.get(position).companyShortName);
                }else {
                    quotation.putExtra("mycompanyname", "NA");
                }

                // A description that is null, empty or the text "null" is shown as "NA".
                if (postings.get(position).description != null && !postings.get(position).description.isEmpty() && !postings.get(position).description.equals("null")){
                    quotation.putExtra("mydescription", postings.get(position).description);
            }
                else {
                    quotation.putExtra("mydescription", "NA");
                }
                // loadStatus indexes R.array.quotations_load_status directly and must be within
                // its length.
                quotation.putExtra("myloadstatus", context.getResources().getStringArray(R.array.quotations_load_status)[postings.get(position).loadStatus]);
                context.startActivity(quotation);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            QuotationViewHolder quotesViewHolder = (QuotationViewHolder) holder;
            // Posting ids are shown with an "LS" prefix.
            quotesViewHolder.postingIdText.setText("LS"+String.valueOf(postings.get(position).postingId));
            quotesViewHolder.sourceCityText.setText(postings.get(position).sourceCity);
            quotesViewHolder.destinationCityText.setText(postings.get(position).destinationCity);
            if (postings.get(position).description != null && !postings.get(position).description.isEmpty() && !postings.get(position).description.equals("null"))
                quotesViewHolder.descriptionText.setText(postings.get(position).description);
            else
                quotesViewHolder.descriptionText.setText("NA");

            String dateString = postings.get(position).scheduleDate.replace("T00:00:00", "");
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;

            try {
                date = format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd MMM yyyy");
            quotesViewHolder.scheduleDateText.setText(dateFormatOut.format(date));
            quotesViewHolder.materialTypeText.setText(postings.get(position).materialType);
            quotesViewHolder.truckTypeText.setText(postings.get(position).truckType);
            quotesViewHolder.weightText.setText(postings.get(position).weight);
            quotesViewHolder.loadStatusText.setText(context.getResources().getStringArray(R.array.quotations_load_status)[postings.get(position).loadStatus]);
            if (postings.get(position).timeIndex == 0){
                quotesViewHolder.timeText.setText("NA");
            }
            else {
                quotesViewHolder.timeText.setText(context.getResources().getStringArray(R.array.time_data)[postings.get(position).timeIndex]);
            }
            // Same remaining-truck count as on the details screen.
            quotesViewHolder.truckRequirementText.setText(Integer.toString(postings.get(position).requiredTrucks - postings.get(position).fulfilledTrucks));
            if (!postings.get(position).companyShortName.matches("null"))
            {
                quotesViewHolder.companyNameText.setText(postings.get(position).companyShortName);
            }else
            {
                quotesViewHolder.companyNameText.setText("NA");
            }

            // The click handler captures the position from bind time, and openDetails reads the
            // list at that index when clicked.
            quotesViewHolder.cardLayout.setOnClickListener((View v)->
            {
                openDetails(position, v);

            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.expandableloadadapter_submit_quot, parent, false);
            return new QuotationViewHolder(v);

        }

        @Override
        public int getItemCount() {
            return postings.size();
        }

        static class QuotationViewHolder extends RecyclerView.ViewHolder {

            TextView postingIdText, sourceCityText, destinationCityText, materialTypeText;
            TextView timeText, scheduleDateText, truckTypeText, truckRequirementText, weightText, companyNameText, loadStatusText;
            TextView descriptionText;
            RelativeLayout cardLayout;

            public QuotationViewHolder(View v) {
                super(v);
                postingIdText = v.findViewById(R.id.mynew_postingId);
                materialTypeText = v.findViewById(R.id.materialType);
                sourceCityText = v.findViewById(R.id.sourceCity);
                destinationCityText = v.findViewById(R.id.destinationCity);
                scheduleDateText = v.findViewById(R.id.scheduleDate);
                truckTypeText = v.findViewById(R.id.truckType);
                weightText = v.findViewById(R.id.weight);
                cardLayout = v.findViewById(R.id.card);
                timeText = v.findViewById(R.id.time);
                truckRequirementText = v.findViewById(R.id.truckRequirement);
                companyNameText =  v.findViewById(R.id.companyShortName);
                loadStatusText =  v.findViewById(R.id.loadStatus);
                descriptionText = v.findViewById(R.id.description);
            }
        }
    }

    /**
     * The dialog opens on today's date and writes its result into the static dateField, which must
     * be assigned before the dialog is shown.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            // Starting from epoch zero clears the milliseconds, which set() below leaves
            // untouched.
            calendar.setTimeInMillis(0);
            calendar.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = calendar.getTime();

            DateFormat df_medium_us = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            // The picker's month is zero-based, so one is added for display.
            String df_medium_us_str = (month + 1) + " " + day + " " + year;
            dateField.setText(df_medium_us_str);
            // dateValue keeps the space-separated text read back from the field, while the field
            // itself then shows the slash form. For example, picker month 2 and day 9 give "3 9
            // <year>" here and "3/9/<year>" on screen.
            dateValue = dateField.getText().toString();
            dateField.setText(month + 1 + "/" + day + "/" + year);

        }

    }
}
