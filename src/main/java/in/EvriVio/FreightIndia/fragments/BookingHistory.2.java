package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.android.volley.NoConnectionError;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;
import toast.ToastHelper;

/**
 * Lists the user's bookings. The list is loaded on the first resume, reloaded on swipe refresh,
 * and reloaded again after a filter search.
 */
public class BookingHistory extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static so the static DatePickerFragment can write to them; every instance of this fragment
     * shares the same field and value.
     */
    public static EditText dateEditText;
    public static String selectedDate;
    ArrayList<String> materialNames;
    Spinner truckTypeSpinner;
    Spinner materialSpinner;
    ArrayList<String> materialLabelIds;
    ArrayList<String> materialLabels;
    ProgressDialog progressDialog;
    Context context;
    private RecyclerView recyclerView;
    FloatingActionButton addButton;
    LinearLayout container;
    private BookingAdapter bookingAdapter;
    List<ShipmentData> bookings = new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;
    Toolbar toolbar;
    View rootView;
    TextView emptyMessage;

    int fromCityIndex;
    int materialPosition;
    int dateIndex;
    int selectedPosition;
    MaterialAutoCompleteTextView fromCityInput;
    MaterialAutoCompleteTextView destinationCityField;
    ArrayList<String> materialIds;
    int filterMaterialId = 0;
    int filterTruckTypeId = 0;
    int filterSourceId = 0;
    int filterDestinationId = 0;
    String bookingIdValue = null;
    String bookingIdText = null;
    String dateFilter = null;
    String postIdText = null;
    int destinationCityId = 0;
    int originCityIdFlag = 0;
    ArrayList<Integer> selectedIds = new ArrayList<>();
    boolean dataLoaded = false;
    Activity activity = null;

    /**
     * Filter form for the booking list. A search that passes validation stores the filter values
     * on the fragment and reloads the list.
     */
    private class FilterDialog extends Dialog {

        public FilterDialog(Context context) {
            super(context);
            dialogContext = context;
        }

        MaterialEditText bookingIdField, inputField;
        Context dialogContext;

        Button cancelButton, searchButton;

        private void populateMaterialSpinner(){
            // Spinner entries come from materialLabels, not from the materialNames list that
            // loadMaterials fills.
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>( activity,  R.layout.custom_spinner, materialLabels);
            //Set it's spinner adapter.
            materialSpinner.setAdapter(spinnerAdapter);
            // The selection comes from dateIndex, not materialPosition.
            materialSpinner.setSelection(dateIndex);

        }

        private void validateAndSearch() {
            // Reset errors.
            fromCityInput.setError(null);
            destinationCityField.setError(null);
            inputField.setError(null);
            bookingIdField.setError(null);

            // The list is emptied before any field is checked, so a rejected search leaves the
            // list empty until the next fetch.
            if (bookings.size()!=0){
                bookings.clear();
                recyclerView.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }
            boolean cancel = false;
            View focusView = null;

            // Accepts an empty field, or text that matches as a whole: two characters from the
            // class b, i, |, B, I, then 4 or 5 digits, as in "BI1234". The match is not trimmed,
            // so a trailing space fails while the emptiness check ignores it.
            if (TextUtils.isEmpty(bookingIdField.getText().toString().trim()) || bookingIdField.getText().toString().matches("^[bi|BI]{2}[0-9]{4,5}")) {
                // requireNonNull throws if the field has no Editable, before any filter value is
                // stored.
                if (Objects.requireNonNull(bookingIdField.getText()).toString().trim().length() != 0) {
                    bookingIdText = bookingIdField.getText().toString().trim();
                    // Keeps only the digits for the request, e.g. "bi1234" becomes "BI1234" after
                    // upper-casing and then "1234". bookingIdText keeps the text as typed.
                    bookingIdValue = bookingIdField.getText().toString().trim().toUpperCase().replaceAll("BI", "").replaceAll("bi", "");
                } else {
                    // Only bookingIdText is reset on an empty field; bookingIdValue keeps whatever
                    // an earlier search stored.
                    bookingIdText = null;
                }
            }else {
                bookingIdField.setError(getText(R.string.please_provide_valid_booking_id));
                focusView = bookingIdField;
                cancel = true;
            }


            if (TextUtils.isEmpty(inputField.getText().toString().trim()) || inputField.getText().toString().matches("^[ls|LS]{2}[0-9]{4,5}")) {
                if (Objects.requireNonNull(inputField.getText()).toString().trim().length() != 0) {
                    postIdText = inputField.getText().toString().trim();
                    // Same treatment for the LS id, and the digits go into dateFilter, e.g.
                    // "ls12345" becomes "12345".
                    dateFilter = inputField.getText().toString().trim().toUpperCase().replaceAll("LS", "").replaceAll("ls", "");
                } else {
                    // Only dateFilter is reset on an empty field; postIdText keeps its earlier
                    // value.
                    dateFilter = null;
                }
            } else {
                inputField.setError(getText(R.string.please_provide_valid_posting_id));
                focusView = inputField;
                cancel = true;
            }


            // Text alone is not enough: a typed city is rejected while destinationCityId is still
            // 0. Clearing the text skips the check.
            if (!TextUtils.isEmpty(destinationCityField.getText().toString())) {
                if(destinationCityId == 0){
                    destinationCityField.setError(getString(R.string.invalid_city));
                    focusView = destinationCityField;
                    cancel = true;
                }
            }

            if (!TextUtils.isEmpty(fromCityInput.getText().toString())) {
                if(originCityIdFlag == 0){
                    fromCityInput.setError(getString(R.string.invalid_city));
                    focusView = fromCityInput;
                    cancel = true;
                }
            }


            // The checks run booking id, post id, destination, source, so when several fail, focus
            // goes to the last one in that order.
            if (cancel) {
                // There was an error; focus the last field that failed.
                focusView.requestFocus();
            } else {
                // Reload the list with the new filters.
                fetchBookings();
                // The dialog closes only after the fetch is started, and only when every field
                // passed.
                dismiss();
            }
        }

        private void loadMaterials() {
            String loginID = AppUtil.prefs.getLoginId();
            String userToken = AppUtil.prefs.getLastLoginTime();
            JsonObject requestMap = new ApiRequestBuilder().buildLoadTypeRequest(loginID, userToken, false);

            ApiService service = ApiClient.getInstance().create(ApiService.class);
            ApiCall<JsonObject> apiCall = service.request(ConfigForAPIURL.materials, requestMap);

            apiCall.enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onResponse(ApiCall<JsonObject> apiCall, ApiResponse<JsonObject> apiResponse) {
                    JsonObject responseBody = apiResponse.body();
                    // Only a 200 response is decoded; any other code shows the retry dialog with
                    // the status message and code in the title.
                    if(apiResponse.code() == 200) {
                        JSONObject jsonObject = null;
                        try {
                            ApiRequestBuilder builder = new ApiRequestBuilder();
                            jsonObject = builder.decryptResponse(responseBody);
                            // Checked in this order: an invalid response only shows its Message,
                            // while a valid response for an unauthorised user logs out and closes
                            // every activity in the task.
                            if (jsonObject.getBoolean("IsValid")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    JSONArray array = new JSONArray(jsonObject.getString("Materials"));

                                    // adding default material option
                                    materialNames.add(getString(R.string.select_material));
                                    materialIds.add("0");

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        // Upper-cases only the first letter, e.g. "steel" becomes
                                        // "Steel". An empty Name throws
                                        // StringIndexOutOfBoundsException, which the JSONException
                                        // handler below does not catch.
                                        String name = obj.getString("Name").substring(0, 1).toUpperCase() + obj.getString("Name").substring(1);
                                        materialNames.add(name);
                                        materialIds.add(obj.getString("Id"));
                                    }

                                    // Runs only after the placeholder and every material have been
                                    // added.
                                    populateTruckTypeSpinner();
                                }else{
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle(apiResponse.message() +" - "+apiResponse.code());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        // The positive "OK" button closes the whole task; the negative "Cancel"
                        // button is the one that retries.
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                // Retrying starts a new request before this alert is dismissed;
                                // each failure builds a fresh alert.
                                loadMaterials();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }
                }

                @Override
                public void onFailure(ApiCall<JsonObject> apiCall, Throwable t) {
                    // Only the failure path dismisses the progress dialog; onResponse leaves it as
                    // it is.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // SocketTimeoutException is itself an IOException, so this branch must stay
                    // ahead of the IOException branch or timeouts would get the generic connection
                    // title.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Connection Timeout");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadMaterials();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    } else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadMaterials();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadMaterials();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    } else if(apiCall.isCanceled()){
                        System.out.println("Call was cancelled forcefully");
                    }else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Network Error : " + t.getLocalizedMessage());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadMaterials();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }
                }
            });

        }
    }

    /**
     * Writes the picked date through the static dateEditText and selectedDate, so dateEditText
     * must be set before the picker is shown.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog; dates after today cannot be picked
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            // Limits the picker to today, so future dates cannot be chosen.
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            cal.set(year, monthOfYear + 1, dayOfMonth, 0, 0, 0);

            // The space separated form is kept in selectedDate, the field then shows day/month/year
            dateEditText.setText((monthOfYear + 1) + " " + dayOfMonth + " " + year);
            selectedDate = dateEditText.getText().toString();

            dateEditText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
    }

    /**
     * Keeps the list reference it is given, so clearing or filling the fragment's bookings plus
     * notifyDataSetChanged is how the rows change.
     */
    private static class BookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ShipmentData> bookings;
        private final Context context;

        public BookingAdapter(Context context, List<ShipmentData> data) {
            this.context = context;
            bookings = data;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
            BookingViewHolder holder = (BookingViewHolder)genericHolder;

            // The literal string "null" counts as missing, the same as null or empty. Present ids
            // get a "BI" prefix, otherwise "NA" is shown.
            if(bookings.get(position).textValue094 != null && !(bookings.get(position).textValue094.isEmpty()) && !(bookings.get(position).textValue094.equals("null"))){
                holder.bookingIdView.setText("BI"+bookings.get(position).textValue094);
            }else{
                holder.bookingIdView.setText("NA");
            }

            if(bookings.get(position).textValue180 != null && !(bookings.get(position).textValue180.isEmpty()) && !(bookings.get(position).textValue180.equals("null"))){
                // Post ids are shown with an "LS" prefix, matching the prefix the filter strips.
                holder.postIdView.setText("LS"+bookings.get(position).textValue180);
            }else{
                holder.postIdView.setText("NA");
            }

            if(bookings.get(position).textValue129 != null && !(bookings.get(position).textValue129.isEmpty()) && !(bookings.get(position).textValue129.equals("null"))){
                holder.sourceCityView.setText(bookings.get(position).textValue129);
            }else{
                holder.sourceCityView.setText("NA");
            }

            if(bookings.get(position).textValue133 != null && !(bookings.get(position).textValue133.isEmpty()) && !(bookings.get(position).textValue133.equals("null"))){
                holder.destinationCityView.setText(bookings.get(position).textValue133);
            }else{
                holder.destinationCityView.setText("NA");
            }

            if(bookings.get(position).textValue124 != null && !(bookings.get(position).textValue124.isEmpty()) && !(bookings.get(position).textValue124.equals("null"))){
                holder.descriptionView.setText(bookings.get(position).textValue124);
            }else{
                holder.descriptionView.setText("NA");
            }

            // Drops the midnight time suffix so the remaining yyyy-MM-dd text parses. The row then
            // shows "dd MMM yyyy", with the month name in the default locale.
            String str = bookings.get(position).textValue136.replace("T00:00:00", "");
            DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd");

            // parse the date string into Date object
            Date date = null;
            try {
                // On a ParseException date stays null and is still passed to format below.
                date = srcDf.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DateFormat destDf = new SimpleDateFormat("dd MMM yyyy");

            // format the date into another format
            holder.scheduleDateView.setText(destDf.format(date));

            if(bookings.get(position).textValue141 != null && !(bookings.get(position).textValue141.isEmpty()) && !(bookings.get(position).textValue141.equals("null"))){
                holder.materialTypeView.setText(bookings.get(position).textValue141);
            }else{
                holder.materialTypeView.setText("NA");
            }

            if(bookings.get(position).textValue143 != null && !(bookings.get(position).textValue143.isEmpty()) && !(bookings.get(position).textValue143.equals("null"))){
                holder.truckTypeView.setText(bookings.get(position).textValue143);
            }else{
                holder.truckTypeView.setText("NA");
            }

            if(bookings.get(position).textValue130 != null && !(bookings.get(position).textValue130.isEmpty()) && !(bookings.get(position).textValue130.equals("null"))){
                holder.weightView.setText(bookings.get(position).textValue130);
            }else{
                holder.weightView.setText("NA");
            }

            if(bookings.get(position).textValue089 != null && !(bookings.get(position).textValue089.isEmpty()) && !(bookings.get(position).textValue089.equals("null"))){
                holder.lastTruckStatusView.setText(bookings.get(position).textValue089);
            }else{
                holder.lastTruckStatusView.setText("NA");
            }

            if(bookings.get(position).textValue044 != null && !(bookings.get(position).textValue044.isEmpty()) && !(bookings.get(position).textValue044.equals("null"))){
                holder.vehicleNumberView.setText(bookings.get(position).textValue044);
            }else{
                holder.vehicleNumberView.setText("NA");
            }


            // the update status button is never shown in this list
            holder.updateStatusButton.setVisibility(View.GONE);

            if(bookings.get(position).textValue085 != null && !(bookings.get(position).textValue085.isEmpty()) && !(bookings.get(position).textValue085.equals("null"))){
                holder.paymentConditionsView.setText(bookings.get(position).textValue085);
            }else{
                holder.paymentConditionsView.setText("NA");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only for layout params.
            View v = LayoutInflater.from(context).inflate(R.layout.expandable_my_booking, viewGroup, false);
            return new BookingViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return bookings.size();
        }

        static class BookingViewHolder extends RecyclerView.ViewHolder {
            TextView bookingIdView, postIdView, sourceCityView, destinationCityView, scheduleDateView;
            TextView materialTypeView, truckTypeView, weightView, lastTruckStatusView, vehicleNumberView;
            RelativeLayout cardLayout;
            TextView descriptionView, paymentConditionsView;
            Button updateStatusButton;

            public BookingViewHolder(View itemView) {
                super(itemView);

                bookingIdView = (TextView) itemView.findViewById(R.id.bookingId);
                postIdView = (TextView) itemView.findViewById(R.id.postId);
                sourceCityView = (TextView) itemView.findViewById(R.id.sourceCity);
                destinationCityView = (TextView) itemView.findViewById(R.id.destinationCity);
                scheduleDateView = (TextView) itemView.findViewById(R.id.scheduleDate);
                materialTypeView = (TextView) itemView.findViewById(R.id.materialType);
                truckTypeView = (TextView) itemView.findViewById(R.id.truckType);
                weightView = (TextView) itemView.findViewById(R.id.weight);
                lastTruckStatusView = (TextView) itemView.findViewById(R.id.lastTruckStatus);
                vehicleNumberView = (TextView) itemView.findViewById(R.id.vehicleNumber);
                descriptionView = (TextView) itemView.findViewById(R.id.description);
                cardLayout = (RelativeLayout) itemView.findViewById(R.id.card);
                paymentConditionsView = (TextView)itemView.findViewById(R.id.lvPaymentConditions);
                updateStatusButton = (Button)itemView.findViewById(R.id.updateStatus);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the activity context is held after the fragment detaches.
        context = null;
    }

    @Override
    public void onResume() {
        // dataLoaded makes only the first resume fetch. Later resumes keep the current list until
        // a refresh or a filter search.
        if(!dataLoaded) {
            dataLoaded = true;
            if (bookings.size()!=0){
                bookings.clear();
                recyclerView.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }
            fetchBookings();
        }
        // super.onResume runs after the fetch has been started.
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Clears the rows and the recycled view pool before fetching, so no old holders or stale
        // rows remain while the new page loads.
        if (bookings.size()!=0){
            bookings.clear();
            recyclerView.getRecycledViewPool().clear();
            bookingAdapter.notifyDataSetChanged();
        }
        fetchBookings();
    }

}
