/*
 * Shows one load posting's details, passed in as Intent extras, with the list of quotations
 * fetched for it from the server, and lets the user send a lower quotation from a row. onCreate
 * fills the header views and hooks up the swipe layout. onResume and swipe-to-refresh clear the
 * shared quotations list and call loadQuotations, whose callback decrypts the JSON reply, appends
 * one ShipmentData per entry and rebinds QuotationAdapter. The adapter holds the same list object,
 * so clearing or filling it in the activity changes what the adapter shows. In a row, the accept
 * button opens an edit block whose save button validates the freight, asks for confirmation and
 * posts it, and a successful save calls onRefresh to reload the list. Both requests read session
 * values from AppUtil.prefs, which onCreate creates if it is still null.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;


import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.broker.ShipmentData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.session.PrefsManager;

/**
 * Implements OnRefreshListener so the swipe layout can call onRefresh on this activity once
 * onCreate registers it.
 */
public class SubmittedQuotationDetails extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    static {
        // Runs once, when the class is first initialised and before any instance exists; if the
        // named native library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and
        // the class fails to initialise.
        System.loadLibrary("native-lib");
    }

    //variable for Dialog Box
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    LinearLayout countLayout;
    LinearLayoutManager layoutManager;
    /**
     * Header views, filled once in onCreate from the Intent extras; neither request updates them
     * afterwards.
     */
    TextView countView, noCountView, postIdView, timeView, dateView, truckRequirementView, loadStatusView,
            companyNameView, descriptionView;
    /**
     * Its indicator is switched on by beginRefresh or a user swipe, and off at the start of
     * loadQuotations and again in both request callbacks.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * Raw extra values; getStringExtra returns null for any extra the caller left out.
     */
    String postingId, time, date, truckRequirement, loadStatus, companyName, description;

    //-----------------------   Variable for RecyclerView  ------------------------------
    private static RecyclerView quotationList;
    /**
     * Shared with QuotationAdapter, which keeps this same object as its items, so every add or
     * clear here changes the adapter's item count; onResume and onRefresh notify the adapter after
     * clearing it.
     */
    List<ShipmentData> quotations = new ArrayList<>();
    /**
     * Replaced by a new adapter for each parsed quotation in loadQuotations; onResume and
     * onRefresh only touch it when quotations is non-empty, and a non-empty list means at least
     * one row was parsed, which also set this field and quotationList.
     */
    private static QuotationAdapter adapter;
    //----------------------  Variables end --------------------------------------

    ImageButton backButton;

    /**
     * This is set in onResume just before a load. It is cleared once a 200 response has been
     * handled, parsed or not. After a failure or a non-200 code it stays true, and
     * later onResume calls skip reloading.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated after it has run.
        AppUtil.setLocale(this);
        setContentView(R.layout.submittedquatloadboard);

        // Both request methods read AppUtil.prefs, so it is created here when missing; onResume
        // runs after onCreate, so the first load already sees it.
        if (AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(this);

        backButton = this.findViewById(R.id.btnImage);
        // The back button calls finish and closes only this screen, whereas the error dialogs use
        // finishAffinity.
        backButton.setOnClickListener(this::goBack);
        progressBar = this.findViewById(R.id.progress_bar);
        countView = this.findViewById(R.id.count);
        countLayout = this.findViewById(R.id.an);
        noCountView = this.findViewById(R.id.noCount);
        // One layout manager is reused for every setLayoutManager call made while parsing the
        // response.
        layoutManager = new LinearLayoutManager(this);

//      ................   TextView Code Part .............................

        postIdView = (TextView) this.findViewById(R.id.post_id);
        timeView = (TextView) this.findViewById(R.id.time_show);
        dateView = (TextView) this.findViewById(R.id.schedule_date);
        truckRequirementView = (TextView) this.findViewById(R.id.truck_requirement);
        loadStatusView = (TextView) this.findViewById(R.id.load_status);
        companyNameView = (TextView) this.findViewById(R.id.company_name);
        descriptionView = (TextView) this.findViewById(R.id.description_data);

        // Every header value comes from this Intent; a missing extra gives null, which leaves its
        // TextView empty.
        Intent in = getIntent();
        postingId = in.getStringExtra("mypostingid");
        postIdView.setText(postingId);
        time = in.getStringExtra("mytime");
        timeView.setText(time);
        date = in.getStringExtra("mydate");
        dateView.setText(date);
        truckRequirement = in.getStringExtra("mytruckreq");
        truckRequirementView.setText(truckRequirement);
        loadStatus = in.getStringExtra("myloadstatus");
        loadStatusView.setText(loadStatus);
        companyName = in.getStringExtra("mycompanyname");
        companyNameView.setText(companyName);
        description = in.getStringExtra("mydescription");
        descriptionView.setText(description);

//      ...............  End TextView Code Part ............................


        swipeRefresh = this.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Posted rather than called directly, so beginRefresh runs later on the main thread
        // instead of inside onCreate.
        swipeRefresh.post(this::beginRefresh);
    }

    // Shows the refresh indicator and clears the current quotation list.
    private void beginRefresh() {
        swipeRefresh.setRefreshing(true);
        quotations.clear();
    }


//  ..................................................... SUBMITTED QUOTES DETAILS BELOW  ..............................................


    // This Method load submitted quotation's details list from web server.
    private void loadQuotations()
    {
        // Hides the refresh indicator before sending, so it stays off while the request is in
        // flight; both callbacks hide it again.
        swipeRefresh.setRefreshing(false);

        // Session values from prefs that go into the request body built by
        // buildLoadPostStatusRequest.
        String loginId = AppUtil.prefs.getLoginId();
        String vk = AppUtil.prefs.getLastLoginTime();
        String AddedBy = AppUtil.prefs.getPostingId();

        ApiRequestBuilder builder = new ApiRequestBuilder();
        JsonObject jsonObject = builder.buildLoadPostStatusRequest(loginId, vk, AddedBy);

        // enqueue returns at once; the reply arrives later in exactly one of the two callbacks
        // below.
        Call<JsonObject> call = ApiClient.getInstance()
                .create(ApiService.class)
                .post(ConfigForAPIURL.loadPostQuotationsByTransporterIdAndLoadPostId, jsonObject);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                swipeRefresh.setRefreshing(false);

                // SocketTimeoutException is itself an IOException, so it must be tested before the
                // IOException branch, or a timeout would get the generic connection dialog.
                if (t instanceof SocketTimeoutException)
                {
                    // In each of these dialogs the OK button closes every activity of the task
                    // through finishAffinity, while the Cancel button retries the load and closes
                    // the dialog.
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(SubmittedQuotationDetails.this, 1);
                    messageDialog.setTitle("Connection Timeout");
                    messageDialog.setMessage(getString(R.string.error_msg));
                    messageDialog.setPositiveButton(getString(R.string.ok));
                    messageDialog.setNegativeButton(getString(R.string.cancel));
                    messageDialog.showCancelButton(true);
                    messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener()
                    {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener()
                    {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // A retry calls loadQuotations directly, so isLoading, still true
                            // after the failure, is only cleared if this retry gets a 200 reply.
                            loadQuotations();
                            messageDialog.close();
                        }
                    });
                    messageDialog.show();
                }
                else if (t instanceof NoConnectionError)
                {
                    // NoConnectionError is a Volley type, not an IOException; this branch shows
                    // the same dialog as the IOException one.
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(SubmittedQuotationDetails.this, 1);
                    messageDialog.setTitle("Check your internet connection");
                    messageDialog.setMessage(getString(R.string.error_msg));
                    messageDialog.setPositiveButton(getString(R.string.ok));
                    messageDialog.setNegativeButton(getString(R.string.cancel));
                    messageDialog.showCancelButton(true);
                    messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadQuotations();
                            messageDialog.close();
                        }
                    });
                    messageDialog.show();
                }
                else if (t instanceof IOException)
                {
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(SubmittedQuotationDetails.this, 1);
                    messageDialog.setTitle("Check your internet connection");
                    messageDialog.setMessage(getString(R.string.error_msg));
                    messageDialog.setPositiveButton(getString(R.string.ok));
                    messageDialog.setNegativeButton(getString(R.string.cancel));
                    messageDialog.showCancelButton(true);
                    messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadQuotations();
                            messageDialog.close();
                        }
                    });
                    messageDialog.show();
                }
                else if (call.isCanceled())
                {
                    // A cancelled call only logs a line and shows no dialog; the indicator was
                    // already hidden above.
                    System.out.println("Call was cancelled forcefully");
                }
                else
                {
                    // getLocalizedMessage may return null, and string concatenation then puts the
                    // word null in the log and in the title, e.g. "Network Error : null".
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(SubmittedQuotationDetails.this, 1);
                    messageDialog.setTitle("Network Error : " + t.getLocalizedMessage());
                    messageDialog.setMessage(getString(R.string.error_msg));
                    messageDialog.setPositiveButton(getString(R.string.ok));
                    messageDialog.setNegativeButton(getString(R.string.cancel));
                    messageDialog.showCancelButton(true);
                    messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener()
                    {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener()
                    {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadQuotations();
                            messageDialog.close();
                        }
                    });
                    messageDialog.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);

                // The body is only used when the code is 200; for an error status Retrofit leaves
                // it null.
                JsonObject ob = response.body();
                int code = response.code();
                // Only exactly 200 counts as success: any other code, even another 2xx, gets the
                // error dialog, whose title joins the reason phrase and code, e.g. "Not Found -
                // 404".
                if (code == 200)
                {
                    try
                    {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        // The reply goes through decryptResponse, and the resulting JSONObject is
                        // checked for IsValid, then IsAuthorisedUser, before any data is read.
                        JSONObject crypt_obj = builder.decryptResponse(ob);
                        // A missing key throws JSONException. The catch below then leaves the list
                        // unchanged, clears isLoading and shows an error.
                        boolean IsValid = crypt_obj.getBoolean("IsValid");
                        if (IsValid)
                        {
                            boolean IsAuthorisedUser = crypt_obj.getBoolean("IsAuthorisedUser");
                            if (IsAuthorisedUser)
                            {
                                // LoadPostQuotations is read as text and then parsed, so the array
                                // may arrive as a JSON-encoded string.
                                JSONArray jsonArray = new JSONArray(crypt_obj.getString("LoadPostQuotations"));
                                // Rows are appended to whatever quotations already holds. If entry
                                // i lacks a field, the entries before it stay in the list and on
                                // screen; for example, if the third entry has no Unit, two rows
                                // remain.
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ShipmentData details = new ShipmentData();
                                    details.freight = jsonObject.getString("Freight");
                                    details.addedDate = jsonObject.getString("AddedDt");
                                    details.isAccept = jsonObject.getInt("IsAccept");
                                    details.id = jsonObject.getString("Id");
                                    details.addedBy = jsonObject.getString("AddedBy");
                                    details.postStatus = jsonObject.getString("PostStatus");
                                    details.unit = jsonObject.getInt("Unit");
                                    quotations.add(details);

                                    // The adapter is rebuilt and reattached after every appended
                                    // row, so after the loop it covers the whole list; an empty
                                    // array attaches nothing, and any earlier adapter stays
                                    // attached.
                                    quotationList = findViewById(R.id.loadboardListView);
                                    adapter = new QuotationAdapter(getApplication(), quotations);
                                    quotationList.setAdapter(adapter);
                                    quotationList.setLayoutManager(layoutManager);
                                }
                            }
                            else
                            {
                                // An unauthorised session is logged out, the server message is
                                // shown and every activity of the task is closed.
                                AppUtil.logoutUser(SubmittedQuotationDetails.this);
                                Toast.makeText(SubmittedQuotationDetails.this, crypt_obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        }
                        else
                        {
                            // A reply marked invalid only shows the server message; the list keeps
                            // what it had.
                            Toast.makeText(SubmittedQuotationDetails.this, crypt_obj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached by every branch that read IsValid without an exception, so a
                        // later onResume loads again.
                        isLoading = false;
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        isLoading = false;
                        Toast.makeText(SubmittedQuotationDetails.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Same pattern as in onFailure (OK closes the task, Cancel retries), with the
                    // HTTP status in the title.
                    AlertDialogBuilder messageDialog = new AlertDialogBuilder(SubmittedQuotationDetails.this, 1);
                    messageDialog.setTitle(response.message() + " - " + response.code());
                    messageDialog.setMessage(getString(R.string.error_msg));
                    messageDialog.setPositiveButton(getString(R.string.ok));
                    messageDialog.setNegativeButton(getString(R.string.cancel));
                    messageDialog.showCancelButton(true);
                    messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadQuotations();
                            messageDialog.close();
                        }
                    });
                    messageDialog.show();
                }
            }
        });
    }


    // Reloads the list on resume unless a load is already in progress.
    @Override
    public void onResume() {
        // While isLoading is true the whole reload is skipped, including the clearing.
        if (!isLoading) {
            isLoading = true;
            // Clearing first stops the new reply from being appended after the old rows, and
            // emptying the recycled pool drops cached row views of the old list. A non-empty list
            // guarantees quotationList and adapter are already set.
            if (quotations.size() != 0) {
                quotations.clear();
                quotationList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadQuotations();
        }
        super.onResume();
    }

    //  Method to refresh the page if the user swipe the page from top to bottom.
    @Override
    public void onRefresh() {
        // Unlike onResume, a swipe neither checks nor changes isLoading, so it reloads whatever
        // isLoading holds.
        if (quotations.size() != 0) {
            quotations.clear();
            quotationList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadQuotations();
    }

    // Lists the submitted quotations and lets the user submit a lower quotation.
    private class QuotationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Receives the Application passed in by loadQuotations; it is used only to get the
         * LayoutInflater.
         */
        private final Context context;
        /**
         * The activity's quotations list itself, so the item count follows the activity's clears
         * and appends.
         */
        List<ShipmentData> items;

        public QuotationAdapter(Context context, List<ShipmentData> items)
        {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView adds the row view itself; viewType is
            // ignored, so every position uses this one layout.
            View view = LayoutInflater.from(context).inflate(R.layout.submitted_quotations, parent, false);
            return new QuotationViewHolder(view);
        }

        /*------------------------------------------------------------------------------
            Enters the edit mode of a quotation: shows the "Add Quotation" block.
        -------------------------------------------------------------------------------*/
        private void enterEditMode(int position, QuotationViewHolder holder, View v) {
            /* Unit cannot be changed once a freight is present. */
            if (!TextUtils.isEmpty(items.get(position).freight)) {
                // A spinner disabled here is enabled again each time the row is rebound.
                holder.unitSpinner.setEnabled(false);
            }

            // The accept button and the add block are shown in turn: entering edit mode hides the
            // button, and exitEditMode or a successful save shows it again.
            holder.acceptButton.setVisibility(View.GONE);
            /* Show "Add Quotation" block */
            holder.addQuotLayout.setVisibility(View.VISIBLE);
            // After the block is shown, the spinner is set to the stored unit plus one, e.g. unit
            // 0 selects item 1 and unit 1 selects item 2.
            holder.addQuotRow.setVisibility(View.VISIBLE);

             /*Set Vehicle Unit as per posted */
            holder.unitSpinner.setSelection(items.get(position).unit + 1);

        } // End of enterEditMode

        /**
         * Hides the add block and shows the accept button again; the freight typed so far stays in
         * the field until the next bind resets it to the stored freight.
         */
        private static void exitEditMode(QuotationViewHolder holder, View v) {
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.addQuotRow.setVisibility(View.GONE);
            holder.addQuotLayout.setVisibility(View.GONE);
        } // End of exitEditMode

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position)
        {
            // The cast holds because onCreateViewHolder only creates QuotationViewHolder.
            QuotationViewHolder holder = (QuotationViewHolder) holder1;
            /* Convert the DATE string to proper format  */

            String subString = items.get(position).addedDate;
            String date = subString;

            // Only the leading text must match, since parse ignores anything after the minutes,
            // such as seconds; a mismatch logs the exception and the date shows as NA.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date inputDate = null;
            try {
                inputDate = inputFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // KK gives hours 00 to 11 beside the AM/PM marker, so an input time of 13:05 becomes
            // 01:05 PM and 12:30 becomes 00:30 PM.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy  KK:mm a");
            holder.dateView.setText(inputDate != null ? outputFormat.format(inputDate) : "NA");

            // Unit 0 labels the price Rs/FTL and any other unit Rs/PMT, e.g. freight 2500 with
            // unit 1 shows "2500 Rs/PMT".
            String rs = items.get(position).freight + (items.get(position).unit == 0? " Rs/FTL" : " Rs/PMT");
            holder.quotView.setText(rs);

            // Each bind resets the input to the stored freight and discards unsaved text.
            holder.freightInput.setText(items.get(position).freight);

            // Re-enabled on every bind because enterEditMode may have disabled it for this holder.
            holder.unitSpinner.setEnabled(true);

            // Styles the spinner's shown item black at 14sp whenever a selection is made; child 0
            // is expected to be a TextView.
            holder.unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                    ((TextView) adapterView.getChildAt(0)).setTextSize(14);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Accept button: hidden for an accepted quotation (any non-zero isAccept). For a
            // postStatus of exactly "0" it is shown unless the add block is open, and any other
            // status hides it; matches needs the whole string to be 0, so "00" hides it.
            if (items.get(position).isAccept != 0)
            {
                holder.acceptButton.setVisibility(View.GONE);
            }
            else if (items.get(position).postStatus.matches("0"))
            {
                if (holder.addQuotLayout.getVisibility() == View.VISIBLE)
                {
                    holder.acceptButton.setVisibility(View.GONE);
                }
                else
                {
                    holder.acceptButton.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                holder.acceptButton.setVisibility(View.GONE);
            }

            /*--------------------------------------------------------------------------------------
                 Below code enters edit mode, submits a new quotation or leaves edit mode.
            --------------------------------------------------------------------------------------*/
            holder.acceptButton.setOnClickListener((View v) -> enterEditMode(position, holder, v));

            // An anonymous listener that carries its own helpers, so submitQuotation and its retry
            // dialogs keep working on this holder and the bind-time position.
            holder.saveButton.setOnClickListener(new View.OnClickListener()
            {
                private void validateAndConfirm() {

                    // Clears the last error first so a value that is now valid does not keep
                    // showing it.
                    holder.freightInput.setError(null);

                    // focusRequest marks any failed check; focusView ends up as the view of the
                    // last failed check.
                    boolean focusRequest = false;
                    View focusView = null;

                    // ----------------------------- Checking Vallidations --------------------

                    if (holder.unitSpinner.getSelectedItemPosition() == 0 && TextUtils.isEmpty(items.get(position).freight))
                    {
                        // Applies only when the placeholder is selected and the row has no freight
                        // yet. It does not stop the freight checks, so if both fail, focus goes to
                        // the freight field, which is assigned later.
                        TextView errorText = (TextView) holder.unitSpinner.getSelectedView();
                        errorText.setError(getString(R.string.please_select_unit));
                        focusView = holder.unitSpinner;
                        focusRequest = true;
                    }
                    // Only the first failing freight check is reported: empty, below 10, not a
                    // multiple of 10, then not lower than the current freight. For example, with a
                    // current freight of 2500: 95 fails the multiple-of-ten check, 2500 fails the
                    // last check, and 2490 passes. Text that is not a whole number of at most
                    // nine digits gets the below-10 error.
                    if (TextUtils.isEmpty(holder.freightInput.getText().toString()))
                    {
                        holder.freightInput.setError(getString(R.string.freight_required));
                        focusView = holder.freightInput;
                        focusRequest = true;
                    }
                    else if (!holder.freightInput.getText().toString().matches("[0-9]{1,9}") || Integer.parseInt(holder.freightInput.getText().toString().trim()) < 10)
                    {
                        // The nine-digit limit keeps every parseInt in this chain below the int
                        // maximum of 2147483647.
                        holder.freightInput.setError(getString(R.string.freight_amount_must_have_greater_than_100));
                        focusView = holder.freightInput;
                        focusRequest = true;
                    }
                    else if (Integer.parseInt(holder.freightInput.getText().toString()) % 10 != 0)
                    {
                        holder.freightInput.setError(getString(R.string.value_must_be_mul_of_ten));
                        focusView = holder.freightInput;
                        focusRequest = true;
                    }
                    else if (!TextUtils.isEmpty(items.get(position).freight) && Integer.parseInt(holder.freightInput.getText().toString()) >= Integer.parseInt(items.get(position).freight))
                    {
                        holder.freightInput.setError("New quotation must be lower than old quotation.");
                        focusView = holder.freightInput;
                        focusRequest = true;
                    }

                    // Every failing branch sets focusView along with focusRequest, so it is not
                    // null here.
                    if (focusRequest)
                    {
                        focusView.requestFocus();
                    }
                    else
                    {
                        // Confirmation step: the request is sent only from this dialog's OK
                        // button.
                        Dialog dialog = new Dialog(SubmittedQuotationDetails.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_quotation_info);

                        TextView confirmTitle = (TextView) dialog.findViewById(R.id.header);
                        confirmTitle.setText(getString(R.string.confirm_quote));

                        TextView confirmInfo = (TextView) dialog.findViewById(R.id.dialog_info);
                        // The message joins the prompt, a rupee sign and the typed amount, e.g.
                        // ₹2490.
                        confirmInfo.setText(getString(R.string.are_you_sure_you_want_to_submit) + " ₹" +
                                holder.freightInput.getText().toString() + " " + getString(R.string.quote_confirm));

                        Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                        btnOk.setText(getString(R.string.ok));
                        btnOk.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View paramView)
                            {
                                // The dialog closes before the request starts, and the progress
                                // dialog then takes over.
                                dialog.cancel();
                                submitQuotation();
                            }
                        });
                        Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                        btnCancel.setText(getString(R.string.cancel));
                        btnCancel.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View paramView)
                            {
                                // Cancel leaves the edit block open with the typed value.
                                dialog.dismiss();
                            }
                        });

                        // Neither a touch outside nor the back key closes it, so it ends only
                        // through OK or Cancel.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    // Runs after either outcome and sends the Done editor action to the field, as
                    // if it were pressed on the keyboard.
                    holder.freightInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }

                @Override
                public void onClick(View v)
                {
                    validateAndConfirm();
                }

                private void submitQuotation()
                {
                    //show progress dialog
                    if (progressDialog == null)
                    {
                        // One ProgressDialog per activity, created on the first submission and
                        // reused after that.
                        progressDialog = new ProgressDialog(SubmittedQuotationDetails.this);
                    }
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.please_wait_colon));

                    //if activity is running, then show progress dialog.
                    if (!SubmittedQuotationDetails.this.isFinishing())
                    {
                        progressDialog.show();
                    }

                    // Request values come from prefs; the row contributes only the typed freight
                    // and the spinner unit.
                    String viv = AppUtil.prefs.getLoginId();
                    String vk = AppUtil.prefs.getLastLoginTime();
                    String gaf = AppUtil.prefs.getLoginId();
                    String IndentId = AppUtil.prefs.getPostingId();
                    String LoadPostId = AppUtil.prefs.getLoginId();

                    //  USER ENTERED QUOTATION PRICE/FREIGHT
                    String AccountId = holder.freightInput.getText().toString();
                    // Position 0 is "Select unit", so the unit is the position minus 1, as the
                    // load board sends it (enterEditMode selected the row's unit + 1).
                    int unitPosition = holder.unitSpinner.getSelectedItemPosition() - 1;
                    String PostingType = AppUtil.prefs.getLoginId();

                    ApiRequestBuilder builder = new ApiRequestBuilder();
                    JsonObject jsonObject = builder.buildFreightRateAddRequest(viv, vk, gaf, AccountId, unitPosition, PostingType, LoadPostId, IndentId);

                    // Posted to the save endpoint; the callbacks below refer back to this holder.
                    Call<JsonObject> call = ApiClient.getInstance()
                            .create(ApiService.class)
                            .post(ConfigForAPIURL.saveLoadPostQuotationByTransporter, jsonObject);

                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // In every failure branch the progress dialog is dismissed first,
                            // before any retry dialog appears.
                            if (!SubmittedQuotationDetails.this.isFinishing()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            // Timeout is tested before IOException for the same subclass reason as
                            // in loadQuotations. Each Cancel button here calls submitQuotation
                            // again, which rereads the current text and unit from the holder
                            // instead of reusing the first values.
                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder messageDialog = new AlertDialogBuilder(SubmittedQuotationDetails.this, 1);
                                messageDialog.setTitle("Connection Timeout");
                                messageDialog.setMessage(getString(R.string.error_msg));
                                messageDialog.setPositiveButton(getString(R.string.ok));
                                messageDialog.setNegativeButton(getString(R.string.cancel));
                                messageDialog.showCancelButton(true);
                                messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        submitQuotation();
                                        messageDialog.close();
                                    }
                                });
                                messageDialog.show();
                            } else if (t instanceof NoConnectionError) {
                                AlertDialogBuilder messageDialog = new AlertDialogBuilder(SubmittedQuotationDetails.this, 1);
                                messageDialog.setTitle("Check your internet connection");
                                messageDialog.setMessage(getString(R.string.error_msg));
                                messageDialog.setPositiveButton(getString(R.string.ok));
                                messageDialog.setNegativeButton(getString(R.string.cancel));
                                messageDialog.showCancelButton(true);
                                messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        submitQuotation();
                                        messageDialog.close();
                                    }
                                });
                                messageDialog.show();
                            } else if (t instanceof IOException) {
                                AlertDialogBuilder messageDialog = new AlertDialogBuilder(SubmittedQuotationDetails.this, 1);
                                messageDialog.setTitle("Check your internet connection");
                                messageDialog.setMessage(getString(R.string.error_msg));
                                messageDialog.setPositiveButton(getString(R.string.ok));
                                messageDialog.setNegativeButton(getString(R.string.cancel));
                                messageDialog.showCancelButton(true);
                                messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        submitQuotation();
                                        messageDialog.close();
                                    }
                                });
                                messageDialog.show();
                            } else if (call.isCanceled()) {
                                // A cancelled call is only logged.
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder messageDialog = new AlertDialogBuilder(SubmittedQuotationDetails.this, 1);
                                messageDialog.setTitle("Network Error : " + t.getLocalizedMessage());
                                messageDialog.setMessage(getString(R.string.error_msg));
                                messageDialog.setPositiveButton(getString(R.string.ok));
                                messageDialog.setNegativeButton(getString(R.string.cancel));
                                messageDialog.showCancelButton(true);
                                messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        submitQuotation();
                                        messageDialog.close();
                                    }
                                });
                                messageDialog.show();
                            }
                        }

                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (!SubmittedQuotationDetails.this.isFinishing()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            // As in loadQuotations, only a 200 reply is parsed.
                            JsonObject ob = response.body();
                            int code = response.code();
                            if (code == 200) {
                                try {
                                    ApiRequestBuilder builder = new ApiRequestBuilder();
                                    JSONObject crypt_obj = builder.decryptResponse(ob);

                                    boolean IsValid = crypt_obj.getBoolean("IsValid");
                                    if (IsValid) {
                                        boolean IsAuthorisedUser = crypt_obj.getBoolean("IsAuthorisedUser");

                                        if (IsAuthorisedUser) {
                                            // IsSaved is read only for a valid, authorised reply.
                                            boolean IsSaved = crypt_obj.getBoolean("IsSaved");
                                            if (IsSaved) {
                                                // On success the row leaves edit mode at once; this
                                                // interim label always uses the Rs/FTL suffix until
                                                // the reload rebinds the row.
                                                holder.addQuotLayout.setVisibility(View.GONE);
                                                holder.addQuotRow.setVisibility(View.GONE);
                                                holder.acceptButton.setVisibility(View.VISIBLE);
                                                holder.quotView.setText(holder.freightInput.getText().toString() + " Rs/FTL");

                                                // Clears the list and reloads it, so the row shows
                                                // the saved value as the server returns it;
                                                // isLoading is not changed.
                                                onRefresh();
                                            } else {
                                                // When the server did not save, the edit block stays
                                                // open so the user can change the value and try
                                                // again.
                                                holder.addQuotLayout.setVisibility(View.VISIBLE);
                                                holder.addQuotRow.setVisibility(View.VISIBLE);
                                                holder.acceptButton.setVisibility(View.GONE);
                                            }
                                            // Shown for both saved and unsaved replies.
                                            Toast.makeText(SubmittedQuotationDetails.this, crypt_obj.getString("Message"), Toast.LENGTH_LONG).show();
                                        } else {
                                            AppUtil.logoutUser(SubmittedQuotationDetails.this);
                                            Toast.makeText(SubmittedQuotationDetails.this, crypt_obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                            finishAffinity();
                                        }
                                    } else {
                                        Toast.makeText(SubmittedQuotationDetails.this, crypt_obj.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A malformed 200 reply is only logged: no message appears and
                                    // the row stays as it was.
                                    e.printStackTrace();
                                }
                            } else {
                                // Cancel here resubmits the current field value through
                                // submitQuotation.
                                AlertDialogBuilder messageDialog = new AlertDialogBuilder(SubmittedQuotationDetails.this, 1);
                                messageDialog.setTitle(response.message() + " - " + response.code());
                                messageDialog.setMessage(getString(R.string.error_msg));
                                messageDialog.setPositiveButton(getString(R.string.ok));
                                messageDialog.setNegativeButton(getString(R.string.cancel));
                                messageDialog.showCancelButton(true);
                                messageDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                messageDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        submitQuotation();
                                        messageDialog.close();
                                    }
                                });
                                messageDialog.show();
                            }
                        }
                    });
                }
            });

            holder.cancelButton.setOnClickListener((View v) -> exitEditMode(holder, v));
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so once quotations is cleared and the adapter notified, the
            // list shows no rows.
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so RecyclerView only reuses a holder for the
            // same position; the add-block visibility read during bind therefore comes from that
            // same row.
            return position;
        }

        /**
         * Caches the row's views once so bind does not look them up again.
         */
        class QuotationViewHolder extends RecyclerView.ViewHolder
        {
            RelativeLayout cardLayout;
            TextView dateView, quotView;
            Button acceptButton, saveButton, cancelButton;
            EditText freightInput;
            Spinner unitSpinner;
            LinearLayout addQuotLayout;
            TableRow addQuotRow;

            public QuotationViewHolder(View itemView) {
                super(itemView);

                cardLayout = (RelativeLayout) itemView.findViewById(R.id.card);
                dateView = (TextView) itemView.findViewById(R.id.date);
                quotView = (TextView) itemView.findViewById(R.id.quot);
                acceptButton = (Button) itemView.findViewById(R.id.acceptQuotation);
                saveButton = (Button) itemView.findViewById(R.id.quotSave);
                cancelButton = (Button) itemView.findViewById(R.id.quotCancel);
                freightInput = (EditText) itemView.findViewById(R.id.materialEditText);
                unitSpinner = (Spinner) itemView.findViewById(R.id.spinnerUnit);
                addQuotLayout = (LinearLayout) itemView.findViewById(R.id.btnAddQuot);
                addQuotRow = (TableRow) itemView.findViewById(R.id.QuatAddRow);
            }
        } // End of QuotationViewHolder class
    } // End of QuotationAdapter class

    /**
     * Closes only this activity, while the error dialogs close the whole task.
     */
    private void goBack(View view) {
        finish();
    }
}   // End of SubmittedQuotationDetails class.
