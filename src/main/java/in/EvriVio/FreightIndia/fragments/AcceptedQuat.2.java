package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import toast.ToastHelper;

import dialog.AlertDialogBuilder;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing accepted quotations as cards, with pull-to-refresh and a filter dialog by
 * posting ID, cities, truck type and date.
 */
public class AcceptedQuat extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    Context context;
    View rootView;
    Toolbar toolbar;
    TextView headerText;
    TextView countView;

    FloatingActionButton addFab;

    //details controls
    private static RecyclerView loadBoardList;
    private AcceptedQuat.LoadPostAdapter adapter;

    ProgressBar loadingBar;
    LinearLayout emptyLayout;

    List<ShipmentData> items = new ArrayList<>();

    public static int sourceCityId;
    /**
     * Static so DatePickerFragment can record the picked date. It is reset to "" with the other
     * filters.
     */
    public static String dateFilter = "";
    String destinationFilter;
    String dateText;
    String postingIdValue;
    String materialFilter;
    /**
     * Static so DatePickerFragment can write into it. It is assigned in FilterDialog.onCreate and
     * must be set before a date is picked.
     */
    public static EditText dateEditText;
    Spinner filterSpinner;
    MaterialEditText postingIdField;
    MaterialAutoCompleteTextView fromAutoComplete, destinationCityField;
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();

    String destinationCityName;
    int destinationCityId = 0;
    int truckTypeId = 0, pageNumber;

    FilterDialog filterDialog;
    ProgressDialog progressDialog;
    boolean isRequesting = false;
    Activity activity = null;

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so code running after the fragment leaves its activity must not rely
        // on it.
        context = null;
    }

    @Override
    public void onResume() {
        if(!isRequesting) {
            // The flag is raised before the fetch, so a resume while it is still true neither
            // clears the list nor fetches again.
            isRequesting = true;

            if (items.size() != 0) {
                // Clearing the list and the recycled view pool before the refetch stops rows of
                // the previous result from showing or being rebound while new data loads.
                items.clear();
                loadBoardList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();

            }

            fetchLoadPosts();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {

        if (items.size() != 0) {
            items.clear();
            loadBoardList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();

        }
        fetchLoadPosts();
    }


    /**
     * Binds each ShipmentData to a card. Tapping a card opens AcceptedQuotForLoadPost with the
     * posting ID as the string extra "PostingId".
     */
    private static class LoadPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        List<ShipmentData> items;

        public LoadPostAdapter(Context context, List<ShipmentData> items) {
            this.context = context;
            this.items = items;
        }

        static class LoadViewHolder extends RecyclerView.ViewHolder {
            TextView sourceCityView;
            TextView destinationCityView;
            TextView scheduleDateView;
            TextView materialTypeView;
            TextView truckTypeView;
            TextView weightView;
            TextView descriptionView;
            TextView idView;

            RelativeLayout cardLayout;

            public LoadViewHolder(View itemView) {
                super(itemView);

                sourceCityView = itemView.findViewById(R.id.sourceCity);
                destinationCityView = itemView.findViewById(R.id.destinationCity);
                scheduleDateView = itemView.findViewById(R.id.scheduleDate);
                materialTypeView = itemView.findViewById(R.id.materialType);
                truckTypeView = itemView.findViewById(R.id.truckType);
                descriptionView = itemView.findViewById(R.id.description);
                weightView = itemView.findViewById(R.id.weight);
                idView = itemView.findViewById(R.id.id);

                cardLayout = itemView.findViewById(R.id.card);

            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            AcceptedQuat.LoadPostAdapter.LoadViewHolder viewHolder = (AcceptedQuat.LoadPostAdapter.LoadViewHolder) holder;

            viewHolder.sourceCityView.setText(items.get(position).textValue129);
            viewHolder.destinationCityView.setText(items.get(position).textValue133);

            // The literal text "null" is treated like a missing value. Null, empty and "null" all
            // show "NA".
            if (items.get(position).textValue124 != null && !items.get(position).textValue124.isEmpty()&&!items.get(position).textValue124.equals("null")){
                    viewHolder.descriptionView.setText(items.get(position).textValue124);
                } else {
                    viewHolder.descriptionView.setText("NA");
                }

            // convert the API date into the display format
            String inputPattern = "yyyy-MM-dd";
            // The API date has the form yyyy-MM-ddT00:00:00. Removing the midnight suffix leaves
            // yyyy-MM-dd, which is reformatted as day, short month name and year.
            String outputPattern = "dd MMM yyyy";
            String items1 = items.get(position).textValue136;
            items1 = items1.replace("T00:00:00", "");
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            Date date=null;
            try {
                date = inputFormat.parse(items1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String str = outputFormat.format(date);
            viewHolder.scheduleDateView.setText(str);

            viewHolder.materialTypeView.setText(items.get(position).textValue141);
            viewHolder.truckTypeView.setText(items.get(position).textValue143);

            String weight = holder.itemView.getContext().getString(R.string.weight_non_bracket);

            viewHolder.weightView.setText(weight + "(" + items.get(position).textValue146 + ")");

            String id = Integer.toString(items.get(position).countValue022);
            // Posting IDs are shown with an "LS" prefix. The filter in search() accepts that form
            // and strips it again before querying.
            viewHolder.idView.setText("LS" + id);

            viewHolder.cardLayout.setOnClickListener(view -> openPosting(position, view));
        }

        private void openPosting(int position, View view) {


            Intent AQuotForLoadPost = new Intent(context, AcceptedQuotForLoadPost.class);
            String id = Integer.toString(items.get(position).countValue022);
            AQuotForLoadPost.putExtra("PostingId", id);
            context.startActivity(AQuotForLoadPost);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.acceptedloadsdapter, parent, false);
            return new AcceptedQuat.LoadPostAdapter.LoadViewHolder(view);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Opens on today's date and writes the pick into the static dateEditText and dateFilter.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);

            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);

            calendar.set(year, month + 1, day, 0, 0, 0);

            // DatePicker months run 0 to 11, so a picked index of 2 is written as 3. dateFilter
            // keeps the space-separated form, then the field is overwritten with the slash form
            // that search() copies into dateText.
            dateEditText.setText((month + 1) + " " + day + " " + year);
            AcceptedQuat.dateFilter = dateEditText.getText().toString();

            String formattedDate = (month + 1) + "/" + day + "/" + year;
            dateEditText.setText(formattedDate);

        }
    }

    /**
     * Writes the chosen filters into the fragment's fields, then triggers a reload through
     * fetchLoadPosts.
     */
    private class FilterDialog extends Dialog {

        Context context;
        Button searchButton, clearButton;

        ArrayList<String> truckTypeNames = new ArrayList<>();
        ArrayList<String> truckTypeIds = new ArrayList<>();

        public FilterDialog(Context applicationContext) {
            super(applicationContext);
            this.context = applicationContext;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.accepted_quotation_filter);

            loadingBar = findViewById(R.id.progress_bar);

            //load spinner data
            loadFilterData();

            postingIdField = findViewById(R.id.postingId);

            fromAutoComplete = findViewById(R.id.sourceCity);
            // AutoCompleteTextView treats a threshold below 1 as 1, so suggestions start after the
            // first typed character. Both city fields share one adapter over cityNames.
            fromAutoComplete.setThreshold(0);

            ArrayAdapter<String> cityNameAdapter = new ArrayAdapter<>(context, android.R.layout.simple_expandable_list_item_1, cityNames);
            fromAutoComplete.setAdapter(cityNameAdapter);
            fromAutoComplete.setOnItemClickListener((adapterView, view, position, l) -> onSourceCitySelected(adapterView, view, position, l));

            destinationCityField = findViewById(R.id.destinationCity);
            destinationCityField.setThreshold(0);
            destinationCityField.setAdapter(cityNameAdapter);
            destinationCityField.setOnItemClickListener((adapterView, view, position, l) -> onDestinationCitySelected(adapterView, view, position, l));

            // populateTruckSpinner reads filterSpinner and truckTypeId, so the truck-type response
            // started above must not be handled before this assignment.
            filterSpinner = findViewById(R.id.truckTypeSpinner);
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 is the placeholder, so picking it leaves the previous truckTypeId
                    // in place rather than resetting it to 0.
                    if (i > 0) {
                        truckTypeId = Integer.parseInt(truckTypeIds.get(i));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            dateEditText = findViewById(R.id.date);

            // materialFilter fills the source city field. The remembered values refill the fields
            // each time the dialog is created.
            if (materialFilter != null && !materialFilter.isEmpty()&&!materialFilter.equals("null")) {
                fromAutoComplete.setText(materialFilter);
                }

            if (destinationCityName != null && !destinationCityName.isEmpty()&&!destinationCityName.equals("null")) {
                destinationCityField.setText(destinationCityName);
                }
            // dateFilter decides whether a date was set, but the field shows dateText, the slash
            // form saved by search().
            if (dateFilter != null && !dateFilter.isEmpty()&&!dateFilter.equals("null")) {

                dateEditText.setText(dateText);
            }
            // destinationFilter holds the posting ID text as typed, and the cursor is moved to its
            // end.
            if (destinationFilter != null) {
                postingIdField.setText(destinationFilter);
                postingIdField.setSelection(postingIdField.getText().length());
            }

            dateEditText.setOnTouchListener((v, event) -> onDateTouch(v, event));

            searchButton = findViewById(R.id.btnSearch);
            clearButton = findViewById(R.id.btnClear);

            searchButton.setOnClickListener(view -> onSearchClick(view));
            clearButton.setOnClickListener(view -> clearFilters(view));

            // This reads the outer filterDialog field, so the dialog must be stored there before
            // it is shown. Cancelling resets every filter exactly as clearFilters does, so keep
            // the two sets of resets identical.
            filterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    fromAutoComplete.setText("");
                    destinationCityField.setText("");
                    sourceCityId = 0;
                    destinationCityId = 0;
                    truckTypeId = 0;
                    postingIdValue = null;
                    destinationFilter = null;
                    dateFilter = "";
                    materialFilter = "";
                    destinationCityName = "";
                    pageNumber = 0;
                    dateText = "";
                    if (items.size() != 0) {
                        items.clear();
                        loadBoardList.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                    }
                    fetchLoadPosts();
                    FilterDialog.this.dismiss();
                }
            });
        }

        private void onSourceCitySelected(AdapterView<?> adapterView, View view, int i, long l) {
            String selectedFromText = (String) adapterView.getItemAtPosition(i);
            // cityNames and cityIds must stay index-aligned. indexOf returns the first match, so
            // duplicate names resolve to the first city's ID.
            int position = cityNames.indexOf(selectedFromText);
            sourceCityId = cityIds.get(position);
        }

        private void onDestinationCitySelected(AdapterView<?> adapterView, View view, int i, long l) {
            String selectedFromText = (String) adapterView.getItemAtPosition(i);
            int position = cityNames.indexOf(selectedFromText);
            destinationCityId = cityIds.get(position);
        }

        private void onSearchClick(View view) {
            search();
        }

        private void search() {
            fromAutoComplete.setError(null);
            destinationCityField.setError(null);
            postingIdField.setError(null);
            dateText = dateEditText.getText().toString();

            // Old results are dropped before validation so a successful search starts from an
            // empty list.
            if (items.size() != 0) {
                items.clear();
                loadBoardList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            boolean cancel = false;
            View focusView = null;

            // A non-blank posting ID must match a two-character prefix from the class [ls|LS]
            // followed by 4 or 5 digits, and matches() requires the whole text to fit. The
            // emptiness test trims, but the raw text is matched, so trailing spaces fail. A blank
            // field passes and clears the ID filter.
            if (TextUtils.isEmpty(postingIdField.getText().toString().trim()) == false && !postingIdField.getText().toString()
                    .matches("^[ls|LS]{2}[0-9]{4,5}")) {

                postingIdField.setError(getText(R.string.please_provide_valid_posting_id));
                focusView = postingIdField;
                cancel = true;
            } else {

                if (postingIdField.getText().toString().trim().length() != 0) {
                    destinationFilter = postingIdField.getText().toString().trim();
                    // Only the digits are kept as the ID: "ls1234" upper-cases to "LS1234" and
                    // becomes "1234". destinationFilter keeps the trimmed text as typed so the
                    // dialog can show it again.
                    postingIdValue = postingIdField.getText().toString().trim().toUpperCase().replaceAll("LS", "").replaceAll("ls", "");

                } else {
                    postingIdValue = null;
                }
            }

            // A destination typed without picking a suggestion leaves destinationCityId at 0 and
            // is rejected.
            if (!TextUtils.isEmpty(destinationCityField.getText().toString())) {
                if (destinationCityId == 0) {
                    destinationCityField.setError(getString(R.string.invalid_city));
                    focusView = destinationCityField;
                    cancel = true;
                }
            }

            // The source city is checked last, so when several fields fail it is the one that
            // receives focus. Text whose ID was never set by a list pick is rejected as an invalid
            // city.
            if (!TextUtils.isEmpty(fromAutoComplete.getText().toString())) {
                if (sourceCityId == 0) {
                    fromAutoComplete.setError(getString(R.string.invalid_city));
                    focusView = fromAutoComplete;
                    cancel = true;
                }
            }

            if (cancel) {
                // invalid input: move focus to the field with the error
                focusView.requestFocus();
            } else {
                fetchLoadPosts();
                dismiss();
            }
        }

        /**
         * Returning false leaves the touch unconsumed so the EditText still handles it. Reacting
         * only on ACTION_UP opens one picker per tap.
         */
        private boolean onDateTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showDatePicker();
            }
            return false;
        }

        /**
         * Resets all filters and the page number, then reloads the unfiltered list. This mirrors
         * the onCancel handler in onCreate.
         */
        private void clearFilters(View view) {
            fromAutoComplete.setText("");
            destinationCityField.setText("");
            sourceCityId = 0;
            destinationCityId = 0;
            truckTypeId = 0;
            postingIdValue = null;
            destinationFilter = null;
            dateFilter = "";
            materialFilter = "";
            destinationCityName = "";
            pageNumber = 0;
            dateText = "";
            if (items.size() != 0) {
                items.clear();
                loadBoardList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchLoadPosts();
            dismiss();
        }

        private void loadFilterData() {

            // The truck-type request carries the stored sales order ID and token. The reply is
            // decrypted before any of its fields are read.
            String SalesOrderId = AppUtil.prefs.getLoginId();
            String token = AppUtil.prefs.getLastLoginTime();

            ApiClient apiClient = ApiClient.getClient();
            ApiRequestBuilder builder = new ApiRequestBuilder();
            JsonObject postData = builder.buildBasicInfoRequestById(SalesOrderId, token);

            ApiService apiService = apiClient.create(ApiService.class);
            ApiCall<JsonObject> apiCall = apiService.post(ConfigForAPIURL.truckTypes, postData);
            apiCall.enqueue(new ApiCallback<JsonObject>() {

                @Override
                public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {

                    JsonObject jsonObject = response.body();
                    JSONObject json = null;

                    if (response.code() == 200) {
                        try {

                            ApiRequestBuilder builder = new ApiRequestBuilder();
                            json = builder.decryptResponse(jsonObject);

                            // IsValid false shows the server message. IsValid true with
                            // IsAuthorisedUser false ends the session.
                            boolean IsValid = json.getBoolean("IsValid");

                            if (IsValid) {

                                boolean IsAuthorisedUser = json.getBoolean("IsAuthorisedUser");

                                if (IsAuthorisedUser) {

                                    // Fresh lists on each response, so a retry does not append a
                                    // second copy after the earlier entries.
                                    truckTypeNames = new ArrayList<>();
                                    truckTypeIds = new ArrayList<>();

                                    String trucks = json.getString("TruckTypes");
                                    JSONArray truckTypes = new JSONArray(trucks);

                                    // Index 0 is a placeholder with ID "0". This keeps
                                    // truckTypeNames and truckTypeIds index-aligned with the
                                    // spinner positions.
                                    truckTypeNames.add(getString(R.string.select_truck_type));
                                    truckTypeIds.add("0");

                                    for (int i = 0; i < truckTypes.length(); i++) {
                                        JSONObject truck = truckTypes.getJSONObject(i);
                                        truckTypeNames.add(truck.getString("Name"));

                                        truckTypeIds.add(truck.getString("Id"));
                                    }

                                    populateTruckSpinner();
                                } else {

                                    // An unauthorised session logs the user out and closes every
                                    // activity of the task.
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();

                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        // Any non-200 status offers a retry, where OK re-runs loadFilterData, or
                        // Cancel closes the whole task via finishAffinity.
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitleText(response.message() + " - " + response.code());
                        alertDialog.setContentText(getString(R.string.error_msg));
                        alertDialog.setConfirmText(getString(R.string.ok));
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadFilterData();
                                alertDialog.dismissDialog();
                            }
                        });

                        alertDialog.show();
                    }
                }

                @Override
                public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                    // SocketTimeoutException is a subclass of IOException, so this branch must
                    // stay ahead of the IOException branch. Otherwise timeouts would get the
                    // generic connection title.
                    if (t instanceof SocketTimeoutException) {
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitleText("Connection Timeout");
                        alertDialog.setContentText(getString(R.string.error_msg));
                        alertDialog.setConfirmText(getString(R.string.ok));
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadFilterData();
                                alertDialog.dismissDialog();
                            }
                        });

                        alertDialog.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setContentText(getString(R.string.error_msg));
                        alertDialog.setConfirmText(getString(R.string.ok));
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadFilterData();
                                alertDialog.dismissDialog();
                            }
                        });

                        alertDialog.show();
                    } else if (t instanceof IOException) {

                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setContentText(getString(R.string.error_msg));
                        alertDialog.setConfirmText(getString(R.string.ok));
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadFilterData();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();

                    } else {

                        // A cancelled call shows no dialog, since the cancel was requested rather
                        // than a failure.
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");

                        } else {
                            // Generic error handling
                            System.out.println("Network Error :: " + t.getLocalizedMessage());

                            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                            alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                            alertDialog.setContentText(getString(R.string.error_msg));
                            alertDialog.setConfirmText(getString(R.string.ok));
                            alertDialog.setCancelText(getString(R.string.cancel));
                            alertDialog.showCancelButton(true);
                            alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    activity.finishAffinity();
                                }
                            });
                            alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadFilterData();
                                    alertDialog.dismissDialog();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            });
        }

        private void populateTruckSpinner() {
            if (getActivity() != null) {
                ArrayAdapter<String> truckTypeNameAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckTypeNames);
                filterSpinner.setAdapter(truckTypeNameAdapter);
                // Restores the truck type chosen earlier: an ID of 7 is looked up as the string
                // "7" in truckTypeIds, whose positions match the spinner's.
                if (truckTypeId != 0) {
                    filterSpinner.setSelection(truckTypeIds.indexOf(Integer.toString(truckTypeId)));
                }
            }
        }
    }
}
