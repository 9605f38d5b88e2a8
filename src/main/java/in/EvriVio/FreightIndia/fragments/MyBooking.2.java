package in.EvriVio.FreightIndia.fragments;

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

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.broker.ShipmentData;

import toast.ToastHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.Activity.ShowTruckOnMap;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyBooking extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView bookingList;
    private BookingAdapter bookingAdapter;
    ProgressDialog progressDialog;
    SwipeRefreshLayout refreshLayout;
    Toolbar toolbar;
    Spinner truckTypeSpinner;
    Spinner sourceCitySpinner;
    Spinner destinationSpinner;
    Spinner filterSpinner;
    ArrayList<String> statusIds, paymentOptions;
    ArrayList<String> weightNames;
    ArrayList<String> materialNames;
    int selectedTruckTypeIndex = 0;
    List<ShipmentData> bookings = new ArrayList<>();
    FloatingActionButton addBookingButton;
    TextView emptyText;
    int selectedMaterialIndex = 0;
    int selectedWeightIndex = 0;
    ArrayList<Integer> cityIds = new ArrayList<>();
    View rootView;
    int pageIndex = 0;
    Context context;
    int pageSize;
    int selectedSourceCityIndex;
    int pageIndex2;
    int selectedDestinationIndex;
    String fromDate = null;
    String toDate = null;
    Activity activity = null;
    boolean dataLoaded = false;
    LinearLayout container;

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the context on detach stops the fragment holding the host after it leaves.
        // Anything reading context afterwards sees null.
        context = null;
    }

    @Override
    public void onRefresh() {
        // The adapter reads the same list object it was given, so clearing it here empties what is
        // displayed. The recycled pool is dropped so no old row views are reused, and notify keeps
        // the view in step before the reload.
        if (bookings.size() != 0) {
            bookings.clear();
            bookingList.getRecycledViewPool().clear();
            bookingAdapter.notifyDataSetChanged();
        }
        loadBookings();
    }
    /**
     * Binds booking rows to the expandable_my_booking layout, one row per entry in the list passed
     * to the constructor.
     */
    private class BookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        List<ShipmentData> bookings;

        public BookingAdapter(Context context, List<ShipmentData> bookings) {
            this.context = context;
            this.bookings = bookings;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.expandable_my_booking, viewGroup, false);
            RecyclerView.ViewHolder viewHolder = new BookingViewHolder(itemView);
            return viewHolder;
        }
        /**
         * Opens the map screen for one booking, passing its mobile number, vehicle number, load
         * post id and truck id as extras.
         */
        private void openTruckOnMap(int position, View view) {
            Intent intent = new Intent(activity, ShowTruckOnMap.class);
            intent.putExtra("MobileNo", bookings.get(position).mobileNo);
            intent.putExtra("VehicleNo", bookings.get(position).vehicleNo);
            intent.putExtra("LoadPostId", bookings.get(position).loadPostId);
            intent.putExtra("TruckId", bookings.get(position).truckId);
            startActivity(intent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            BookingViewHolder holder = (BookingViewHolder) viewHolder;

            // The BI and LS prefixes are added for display only; the model keeps the bare ids.
            holder.bookingId.setText("BI" + bookings.get(position).bookingId);
            holder.postId.setText("LS" + bookings.get(position).loadPostId);
            holder.sourceCity.setText(bookings.get(position).sourceCity);
            holder.destinationCity.setText(bookings.get(position).destinationCity);
            // The server may send a real null, an empty string or the literal text "null"; all
            // three display as "NA". The same rule applies to payment conditions and last truck
            // status below.
            if (bookings.get(position).description != null && !bookings.get(position).description.isEmpty() && !bookings.get(position).description.equals("null")) {
                holder.description.setText(bookings.get(position).description);
            } else {
                holder.description.setText("NA");
            }
            if (bookings.get(position).paymentConditions != null && !bookings.get(position).paymentConditions.isEmpty() && !bookings.get(position).paymentConditions.equals("null")) {
                holder.paymentConditions.setText(bookings.get(position).paymentConditions);
            } else {
                holder.paymentConditions.setText("NA");
            }

            // scheduleDate carries a midnight time suffix. Removing "T00:00:00" leaves plain
            // yyyy-MM-dd for the parser, e.g. "yyyy-MM-ddT00:00:00" becomes "yyyy-MM-dd".
            String dateStr = bookings.get(position).scheduleDate.replace("T00:00:00", "");

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = format.parse(dateStr);
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
            // Shows day, three-letter month and four-digit year separated by spaces, in the
            // default locale's month names.
            DateFormat date_format = new SimpleDateFormat("dd MMM yyyy");
            holder.scheduleDate.setText(date_format.format(date));

            holder.materialType.setText(bookings.get(position).materialType);
            holder.truckType.setText(bookings.get(position).truckType);
            holder.weight.setText(bookings.get(position).weight);
            if (bookings.get(position).lastTruckStatus != null && !bookings.get(position).lastTruckStatus.isEmpty() && !bookings.get(position).lastTruckStatus.equals("null")) {
                holder.lastTruckStatus.setText(bookings.get(position).lastTruckStatus);
            } else {
                holder.lastTruckStatus.setText("NA");
            }

            holder.vehicleNumber.setText(bookings.get(position).vehicleNo);

            // Only trackable bookings show the button that opens the map.
            if (bookings.get(position).isTrackable) {
                holder.updateStatusButton.setVisibility(View.VISIBLE);
            } else {
                holder.updateStatusButton.setVisibility(View.GONE);
            }
            // The listener is reassigned on every bind, so a recycled holder never keeps the
            // previous row's click target.
            holder.updateStatusButton.setOnClickListener((View view) -> openTruckOnMap(position, view));
        }

        @Override
        public int getItemCount() {
            return bookings.size();
        }

        /**
         * Looks up each row's views once when the row is inflated, so binding only sets values.
         */
        class BookingViewHolder extends RecyclerView.ViewHolder {
            TextView bookingId, postId, truckType, weight, sourceCity, destinationCity;
            TextView scheduleDate, vehicleNumber, materialType, lastTruckStatus, description, paymentConditions;
            RelativeLayout card;
            Button updateStatusButton;

            public BookingViewHolder(View view) {
                super(view);
                bookingId = (TextView) view.findViewById(R.id.bookingId);
                postId = (TextView) view.findViewById(R.id.postId);
                sourceCity = (TextView) view.findViewById(R.id.sourceCity);
                destinationCity = (TextView) view.findViewById(R.id.destinationCity);
                scheduleDate = (TextView) view.findViewById(R.id.scheduleDate);

                materialType = (TextView) view.findViewById(R.id.materialType);
                truckType = (TextView) view.findViewById(R.id.truckType);
                weight = (TextView) view.findViewById(R.id.weight);
                lastTruckStatus = (TextView) view.findViewById(R.id.lastTruckStatus);
                description = (TextView) view.findViewById(R.id.description);
                vehicleNumber = (TextView) view.findViewById(R.id.vehicleNumber);

                card = (RelativeLayout) view.findViewById(R.id.card);
                paymentConditions = (TextView) view.findViewById(R.id.lvPaymentConditions);
                updateStatusButton = (Button) view.findViewById(R.id.updateStatus);
            }
        }
    }

    @Override
    public void onResume() {
        // dataLoaded makes only the first resume fetch bookings; later resumes keep the current
        // list until a swipe refresh. The load is started before super.onResume runs.
        if (!dataLoaded) {
            dataLoaded = true;
            if (bookings.size() != 0) {
                bookings.clear();
                bookingList.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }
            loadBookings();
        }
        super.onResume();
    }
    /**
     * Filter dialog whose truck status list is filled from the server into the fragment's
     * paymentOptions and statusIds.
     */
    private class SearchFilterDialog extends Dialog {
        Button confirmButton, cancelButton;
        MaterialEditText bookingIdInput, codeInput;
        Context context;

        public SearchFilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Builds the spinner from weightNames and restores the selection saved in pageIndex2.
         * pageIndex2 must be a valid position in that list.
         */
        private void setupTruckStatusSpinner() {
            ArrayAdapter<String> sta = new ArrayAdapter<String>(activity, R.layout.custom_spinner, weightNames);
            destinationSpinner.setAdapter(sta);
            destinationSpinner.setSelection(pageIndex2);
        }

        /**
         * Posts the token and device key to the truck status endpoint. Every failure path except a
         * cancelled call shows a dialog: confirm repeats this same request, cancel closes the
         * whole task through finishAffinity.
         */
        private void fetchTruckStatuses() {
            String tk = AppUtil.prefs.getLoginId();
            String dk = AppUtil.prefs.getLastLoginTime();

            JsonObject requestData = new ApiRequestBuilder().buildHeartbeatRequest(tk, dk);

            ApiService api = ApiClient.getClient().create(ApiService.class);
            Call<JsonObject> call = api.post(ConfigForAPIURL.truckStatus, requestData);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    // The progress dialog is dismissed before any result is handled, so it never
                    // stays on screen behind an error dialog. progressDialog must already be
                    // assigned here, since it is used without a null check.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Order matters: SocketTimeoutException is a subclass of IOException, so it is
                    // tested before the IOException branch. Otherwise timeouts would get the
                    // generic connection message instead of "Connection Timeout".
                    if (throwable instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Connection Timeout");
                        builder.setContentText(getString(R.string.error_msg));
                        builder.setConfirmText(getString(R.string.ok));
                        builder.setCancelText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchTruckStatuses();
                                builder.dismissWithAnimation();
                            }
                        });
                        builder.show();
                    } else if (throwable instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setContentText(getString(R.string.internet_error_msg));
                        builder.setConfirmText(getString(R.string.ok));
                        builder.setCancelText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchTruckStatuses();
                                builder.dismissWithAnimation();
                            }
                        });
                        builder.show();
                    } else if (throwable instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setContentText(getString(R.string.internet_error_msg));
                        builder.setConfirmText(getString(R.string.ok));
                        builder.setCancelText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchTruckStatuses();
                                builder.dismissWithAnimation();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        builder.setContentText(getString(R.string.error_msg));
                        builder.setConfirmText(getString(R.string.ok));
                        builder.setCancelText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchTruckStatuses();
                                builder.dismissWithAnimation();
                            }
                        });
                        builder.show();
                    }
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObj = response.body();
                    if (response.code() == 200) {
                        JSONObject receivedObject;
                        try {
                            receivedObject = new ApiRequestBuilder().decryptResponse(jsonObj);
                            // IsValid false only shows the server message. A valid reply with
                            // IsAuthorisedUser false logs the user out and closes the task.
                            if (receivedObject.getBoolean("IsValid") == true) {
                                if (receivedObject.getBoolean("IsAuthorisedUser") == true) {
                                    JSONArray truckStatuseArray = new JSONArray(receivedObject.getString("TruckStatus"));
                                    // Index 0 of both lists is a prompt entry with id "0". Spinner
                                    // position i therefore pairs paymentOptions.get(i) with
                                    // statusIds.get(i). Both lists must already exist; this only
                                    // appends.
                                    paymentOptions.add(getString(R.string.select_truck_status));
                                    statusIds.add("0");
                                    for (int index = 0; index < truckStatuseArray.length(); index++) {
                                        JSONObject statusObj = truckStatuseArray.getJSONObject(index);
                                        // Upper-cases only the first character and keeps the rest,
                                        // e.g. "in transit" becomes "In transit". Name must be
                                        // non-empty, because substring(0, 1) throws on an empty
                                        // string.
                                        paymentOptions.add(statusObj.getString("Name").substring(0, 1).toUpperCase() + statusObj.getString("Name").substring(1));
                                        statusIds.add(statusObj.getString("Id"));
                                    }
                                    onTruckStatusesLoaded();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, receivedObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.makeText(activity, receivedObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    } else {
                        // The title joins the HTTP reason and code, e.g. "Not Found - 404".
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText(response.message() + " - " + response.code());
                        builder.setContentText(getString(R.string.error_msg));
                        builder.setConfirmText(getString(R.string.ok));
                        builder.setCancelText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchTruckStatuses();
                                builder.dismissWithAnimation();
                            }
                        });
                        builder.show();
                    }
                }
            });
        }
    }

    /**
     * Writes the picked date into the static dateField and selectedDate, so dateField must point
     * at a live EditText before this dialog is shown.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today. c2 is also the upper bound below, so today is the latest
            // selectable day.
            final Calendar c2 = Calendar.getInstance();
            int year = c2.get(Calendar.YEAR);
            int month = c2.get(Calendar.MONTH);
            int day = c2.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            DatePicker datepicker = dialog.getDatePicker();
            // no dates after today
            datepicker.setMaxDate(c2.getTimeInMillis());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(0);
            // DatePicker months are zero-based, hence the +1 wherever the month is shown.
            c2.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = c2.getTime();
            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(chosenDate);
            // Display the chosen date to app interface
            dateField.setText((month + (1)) + " " + day + " " + year);

            // selectedDate keeps month, day and year separated by spaces, while the field then
            // shows day/month/year. For example, March 9 gives "3 9 <year>" in selectedDate and
            // "9/3/<year>" in the field.
            selectedDate = dateField.getText().toString();
            dateField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

    /**
     * Static, so the date target and the picked value are shared by every instance and outlive any
     * one fragment.
     */
    public static EditText dateField;
    public static String selectedDate;
}
