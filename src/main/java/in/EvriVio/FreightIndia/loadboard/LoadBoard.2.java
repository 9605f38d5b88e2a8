package in.EvriVio.FreightIndia.loadboard;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import util.StringUtils;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Paged list of posted loads with pull-to-refresh. Which controls a card shows depends on the
 * user's role and on who the load is assigned to.
 */
public class LoadBoard extends androidx.fragment.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView loadRecycler;
    private LoadAdapter loadAdapter;

    View rootView;
    Context context;
    androidx.appcompat.widget.Toolbar toolbar;
    boolean dataLoaded = false;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    TextView emptyStateText;
    LinearLayout contentLayout;
    ProgressDialog loadingDialog;

    /**
     * Static, so one field and one picked date are shared by every LoadBoard instance.
     */
    public static EditText dateEditText;
    public static String dateText = "";
    String searchFrom;
    String searchTo;
    Button filterButton;
    int selectedPosition;
    TextView messageText;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    FilterDialog filterDialog;
    FloatingActionButton filterFab;
    MaterialAutoCompleteTextView sourceAutoComplete;
    MaterialAutoCompleteTextView destinationAutoComplete;
    MaterialEditText materialEditText;
    MaterialEditText descriptionEditText;
    List<ShipmentData> loads = new ArrayList<>();
    int previousTotal = 0;
    boolean isLoading = false;
    ArrayList<Integer> idList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    boolean filterApplied = false;
    int filterType = 0;
    int pageIndex = 0;
    Activity activity = null;


    @Override
    public void onResume() {
        // Loads only on the first resume after dataLoaded was cleared; later resumes keep the rows
        // already shown.
        if (!dataLoaded) {
            dataLoaded = true;

            // The list, recycled views and page index are reset only when rows exist, so the first
            // load starts from page 0 with nothing to clear.
            if (loads.size() != 0) {
                pageIndex = 0;
                loads.clear();
                loadRecycler.getRecycledViewPool().clear();
                loadAdapter.notifyDataSetChanged();
            }

            loadBoardData();
        }
        super.onResume();
    }


    @Override
    public void onRefresh() {

        // Pull-to-refresh drops every page and refetches from page 0. Clearing the recycled pool
        // keeps views bound to old rows from being reused.
        if (loads.size() != 0) {
            pageIndex = 0;
            loads.clear();
            loadRecycler.getRecycledViewPool().clear();
            loadAdapter.notifyDataSetChanged();
        }

        loadBoardData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // context is null once detached, so anything running after that must not rely on it.
        context = null;
    }


    /**
     * Binds one load card per entry of products and opens the details screen from either button
     * row.
     */
    class LoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context mContext;
        List<ShipmentData> products;
        int i = 0;

        public LoadAdapter(Context mContext, List<ShipmentData> products) {
            this.mContext = mContext;
            this.products = products;
        }

        // Opens the load details screen from the freight row (quotation already given)
        private void onLoadDetail1Click(int position, View view) {
            // The posting id gets an LS prefix for display, while LoadPostId carries the bare
            // number. Only this path sends TotalFreight and PaymentTypeName, and isBoolean is true
            // here.
            Intent intent = new Intent(activity, LoadBoardDetails.class);
            intent.putExtra("PostingId", "LS" + products.get(position).m_LoadPostId);
            intent.putExtra("LoadPostId", Integer.valueOf(products.get(position).m_LoadPostId));
            intent.putExtra("SourceCity", products.get(position).SourceCity);
            intent.putExtra("DestinationCity", products.get(position).DestinationCity);
            intent.putExtra("TruckType", products.get(position).TruckType);
            intent.putExtra("Weight", products.get(position).WeightCombo);
            // Only a midnight time suffix is stripped; any other time part is passed on unchanged.
            intent.putExtra("ScheduleDate", products.get(position).m_ScheduleDate.replace("T00:00:00", ""));
            intent.putExtra("Material", products.get(position).MaterialType);
            intent.putExtra("RequiredTruck", products.get(position).RequiredTruck);
            intent.putExtra("Quot", products.get(position).Quot);
            intent.putExtra("Freight", products.get(position).Freight);
            intent.putExtra("unitItem", products.get(position).unitItem);
            intent.putExtra("unitID", products.get(position).unitID);
            intent.putExtra("LOGINID", products.get(position).m_LoginID);
            intent.putExtra("CompanyShortName", products.get(position).m_CompanyShortName);
            intent.putExtra("NoOfTrucks", products.get(position).NoOfTrucks);
            intent.putExtra("PaymentCondition", products.get(position).m_PaymentCondition);
            intent.putExtra("PaymentTypeName", products.get(position).m_PaymentTypeName);
            intent.putExtra("TimeId", products.get(position).m_TimeId);
            intent.putExtra("Description", products.get(position).Remarks);
            intent.putExtra("Distance", products.get(position).Distance);
            intent.putExtra("TotalFreight", products.get(position).m_Freight);
            intent.putExtra("isBoolean", true);
            mContext.startActivity(intent);
        }

        // Opens the load details screen from the regular load row
        private void onLoadDetailClick(int position, View view) {
            // Unlike the freight row, this path adds POId and a FreightInteger extra that holds
            // the same value as Freight, and sets isBoolean to false.
            Intent intent = new Intent(activity, LoadBoardDetails.class);
            intent.putExtra("PostingId", "LS" + products.get(position).m_LoadPostId);
            intent.putExtra("LoadPostId", Integer.valueOf(products.get(position).m_LoadPostId));
            intent.putExtra("SourceCity", products.get(position).SourceCity);
            intent.putExtra("DestinationCity", products.get(position).DestinationCity);
            intent.putExtra("TruckType", products.get(position).TruckType);
            intent.putExtra("Weight", products.get(position).WeightCombo);
            intent.putExtra("ScheduleDate", products.get(position).m_ScheduleDate.replace("T00:00:00", ""));
            intent.putExtra("Material", products.get(position).MaterialType);
            intent.putExtra("RequiredTruck", products.get(position).RequiredTruck);
            intent.putExtra("Quot", products.get(position).Quot);
            intent.putExtra("Freight", products.get(position).Freight);
            intent.putExtra("FreightInteger", products.get(position).Freight);
            intent.putExtra("unitItem", products.get(position).unitItem);
            intent.putExtra("unitID", products.get(position).unitID);
            intent.putExtra("LOGINID", products.get(position).m_LoginID);
            intent.putExtra("POId", products.get(position).m_PO_ID);
            intent.putExtra("CompanyShortName", products.get(position).m_CompanyShortName);
            intent.putExtra("NoOfTrucks", products.get(position).NoOfTrucks);
            intent.putExtra("PaymentCondition", products.get(position).m_PaymentCondition);
            intent.putExtra("TimeId", products.get(position).m_TimeId);
            intent.putExtra("Description", products.get(position).Remarks);
            intent.putExtra("Distance", products.get(position).Distance);
            intent.putExtra("isBoolean", false);
            mContext.startActivity(intent);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            View itemView = mInflater.inflate(R.layout.expandableloadadapter, parent, false);

            return new LoadViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            final LoadViewHolder myHolder = (LoadViewHolder) holder;
            myHolder.time.setText("LS" + String.valueOf(products.get(position).m_LoadPostId));
            myHolder.source.setText(products.get(position).SourceCity);

            // The literal text "null" stands for a missing short name and shows as NA. matches()
            // compares the whole string, and a null reference would throw here.
            if (!products.get(position).m_CompanyShortName.matches("null"))
                myHolder.companyShortName.setText(products.get(position).m_CompanyShortName);
            else
                myHolder.companyShortName.setText("NA");


            myHolder.destination.setText(products.get(position).DestinationCity);


            // Remarks count as missing when null, empty or the text "null"; all three show NA.
            if (products.get(position).Remarks == null
                    || products.get(position).Remarks.isEmpty()
                    || products.get(position).Remarks.equals("null"))
                myHolder.description.setText("NA");
            else
                myHolder.description.setText(products.get(position).Remarks);


            // The schedule date must read yyyy-MM-dd once the midnight suffix is stripped, so
            // yyyy-MM-ddT00:00:00 is shown as dd MMM yyyy. A value with any other time part stays
            // unparsed and formatDate stays null.
            String date = products.get(position).m_ScheduleDate;
            date = date.replace("T00:00:00", "");

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date formatDate = null;
            try {
                formatDate = df.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateFormat formatter = new SimpleDateFormat("dd MMM yyyy");


            // A real freight value locks the unit spinner and fills the quote field. Null, empty
            // and the text "null" all count as no freight.
            if (!StringUtils.isEmpty(products.get(position).Freight) && !products.get(position).Freight.isEmpty() && !products.get(position).Freight.equals("null")) {
                myHolder.spinnerUnit.setEnabled(false);
                myHolder.materialEditText.setText(products.get(position).Freight);
            }

            // Keeps the caret after any text put in the field.
            myHolder.materialEditText.setSelection(myHolder.materialEditText.getText().length());

            myHolder.scheduleDate.setText(formatter.format(formatDate));
            myHolder.materialType.setText(products.get(position).MaterialType);
            myHolder.truckType.setText(products.get(position).TruckType);
            myHolder.WeightCombo.setText(products.get(position).WeightCombo);
            // The stored login id must be numeric or parseInt throws while binding.
            int pref_id = Integer.parseInt(AppUtil.prefs.getLoginId());

            if (AppUtil.prefs.getRollId() == 2) {
                // A transporter sees only the fll block when the load is assigned to them and not
                // yet accepted; every other case shows both button rows.
                if (products.get(position).m_AssignedLoginId == pref_id && !products.get(position).accepted) {
                    myHolder.fll.setVisibility(View.VISIBLE);
                    myHolder.freightButtonLL.setVisibility(View.GONE);
                    myHolder.loadButtonLL.setVisibility(View.GONE);
                } else {
                    myHolder.fll.setVisibility(View.GONE);
                    myHolder.freightButtonLL.setVisibility(View.VISIBLE);
                    myHolder.loadButtonLL.setVisibility(View.VISIBLE);
                }

            } else {

                // Own postings hide the whole card, not just the buttons. m_LoginID must be a
                // numeric string or parseInt throws.
                if (Integer.parseInt(products.get(position).m_LoginID) == pref_id) {

                    myHolder.fll.setVisibility(View.GONE);
                    myHolder.freightButtonLL.setVisibility(View.GONE);
                    myHolder.loadButtonLL.setVisibility(View.GONE);
                    myHolder.card.setVisibility(View.GONE);

                } else {

                    // For other users, the fll block needs the load assigned to them, marked
                    // isBoolean or auto-accepted, and still not accepted. The two branches below
                    // give the same layout.
                    if (products.get(position).m_AssignedLoginId == pref_id && (products.get(position).isBoolean || products.get(position).isAutoAccepted)) {
                        if (!products.get(position).accepted) {
                            myHolder.fll.setVisibility(View.VISIBLE);
                            myHolder.freightButtonLL.setVisibility(View.GONE);
                            myHolder.loadButtonLL.setVisibility(View.GONE);
                        } else {
                            myHolder.fll.setVisibility(View.GONE);
                            myHolder.freightButtonLL.setVisibility(View.VISIBLE);
                            myHolder.loadButtonLL.setVisibility(View.VISIBLE);
                        }

                    } else if (products.get(position).m_AssignedLoginId != pref_id && products.get(position).isBoolean) {
                        myHolder.fll.setVisibility(View.GONE);
                        myHolder.freightButtonLL.setVisibility(View.VISIBLE);
                        myHolder.loadButtonLL.setVisibility(View.VISIBLE);
                    } else {
                        myHolder.fll.setVisibility(View.GONE);
                        myHolder.freightButtonLL.setVisibility(View.VISIBLE);
                        myHolder.loadButtonLL.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Shows trucks still open, not trucks requested: 5 needed with 2 booked shows 3.
            myHolder.truckRequirement.setText(Integer.toString(products.get(position).NoOfTrucks - products.get(position).BookedNoOfTrucks));


            // The spinner position is unitID plus one, so unitID 0 selects position 1 and a bound
            // row never selects position 0.
            myHolder.spinnerUnit.setSelection(products.get(position).unitID + 1);


            // Uses the same freight test as above, so the button offers editing exactly when a
            // quote is already filled in.
            if (products.get(position).Freight != null && !products.get(position).Freight.isEmpty() && !products.get(position).Freight.equals("null"))
                myHolder.addQuot.setText(getString(R.string.edit_quotation));
            else
                myHolder.addQuot.setText(getString(R.string.submit_quotation));


            // Listeners are replaced on every bind and capture this bind's position.
            myHolder.loaddetail1.setOnClickListener(view -> onLoadDetail1Click(position, view));

            myHolder.addTruck.setOnClickListener(new AddTruckClickListener(this, position));

            myHolder.checkL1.setOnClickListener(new CheckL1ClickListener(this, position));

            myHolder.loaddetail.setOnClickListener(view -> onLoadDetailClick(position, view));

            myHolder.addQuot.setOnClickListener(new AddQuotClickListener(this, myHolder, position));

            myHolder.btnGetQuote.setOnClickListener(new GetQuoteClickListener(this, position, myHolder));
        }

        @Override
        public int getItemCount() {

            return products.size();
        }


        class LoadViewHolder extends RecyclerView.ViewHolder {

            TextView source, destination, scheduleDate, materialType, truckType, id, WeightCombo, companyShortName, time, truckRequirement, description;
            Button addTruck, addQuot, loaddetail, btnGetQuote, checkL1, loaddetail1;
            RelativeLayout card;
            LinearLayout fll, freightButtonLL, loadButtonLL, idLL, idLL1;

            EditText materialEditText;
            Spinner spinnerUnit;

            public LoadViewHolder(View itemView) {
                super(itemView);


                source = (TextView) itemView.findViewById(R.id.sourceCity);
                destination = (TextView) itemView.findViewById(R.id.destinationCity);
                scheduleDate = (TextView) itemView.findViewById(R.id.scheduleDate);
                materialType = (TextView) itemView.findViewById(R.id.materialType);
                truckType = (TextView) itemView.findViewById(R.id.truckType);
                id = (TextView) itemView.findViewById(R.id.id);
                WeightCombo = (TextView) itemView.findViewById(R.id.weight);
                companyShortName = (TextView) itemView.findViewById(R.id.companyShortName);
                time = (TextView) itemView.findViewById(R.id.time);
                truckRequirement = (TextView) itemView.findViewById(R.id.truckRequirement);
                addTruck = (Button) itemView.findViewById(R.id.addTruck);
                description = itemView.findViewById(R.id.description);
                addQuot = itemView.findViewById(R.id.addQuot);
                loaddetail = itemView.findViewById(R.id.loaddetail);
                btnGetQuote = itemView.findViewById(R.id.btnGetQuote);
                checkL1 = itemView.findViewById(R.id.btnCheckL1);

                card = itemView.findViewById(R.id.card);
                fll = itemView.findViewById(R.id.fll);
                freightButtonLL = itemView.findViewById(R.id.freightButtonLL);
                materialEditText = itemView.findViewById(R.id.materialEditText);
                spinnerUnit = itemView.findViewById(R.id.spinnerUnit);
                loaddetail1 = itemView.findViewById(R.id.loaddetail1);
                loadButtonLL = itemView.findViewById(R.id.loadButtonLL);

                idLL = itemView.findViewById(R.id.idLL);
                idLL1 = itemView.findViewById(R.id.idLL1);


            }
        }


    }
    /**
     * Writes the picked date into the static dateEditText, which must be set before this dialog is
     * shown.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);
            DatePicker dp = (DatePicker) mDatePicker.getDatePicker();
            // The latest selectable date is two months after today.
            c.add(Calendar.MONTH, 2);
            dp.setMaxDate(c.getTimeInMillis());

            // This change comes after setMaxDate, so it does not move the limit already set.
            c.add(Calendar.DAY_OF_MONTH, -1);
            return mDatePicker;
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);

            // The Calendar here only takes the picked values; what is shown and stored comes from
            // the two text writes below.
            cal.set(year, month + 1, day, 0, 0, 0);
            // The month from the picker is zero-based, hence the plus one. dateText keeps the
            // space-separated form and the field then shows slashes: picker month 2, day 5 gives
            // "3 5 <year>" in dateText and "3/5/<year>" in the field.
            dateEditText.setText((month + 1) + " " + day + " " + year);
            dateText = dateEditText.getText().toString();
            dateEditText.setText((month + 1) + "/" + (day) + "/" + year);
        }
    }

    /**
     * Holds its own context and the option lists for the filter choices.
     */
    private class FilterDialog extends Dialog {
        Context context;
        RadioGroup filterRadioGroup;
        RadioButton firstRadio, secondRadio;
        ArrayList<String> cityOptions = new ArrayList<>();
        ArrayList<String> truckOptions = new ArrayList<>();
        ArrayList<String> materialNames = new ArrayList<>();
        ArrayList<String> materialIds = new ArrayList<>();
        Spinner dialogSpinner;

        public FilterDialog(Context mContext) {
            super(mContext);

            context = mContext;
        }
    }

}
