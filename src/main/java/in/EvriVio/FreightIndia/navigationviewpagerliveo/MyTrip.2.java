package in.EvriVio.FreightIndia.navigationviewpagerliveo;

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

import in.EvriVio.FreightIndia.Activity.ShowTruckOnMap;
import in.EvriVio.FreightIndia.Activity.TripDetailActivity;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiResponse;
import network.ApiCall;
import network.ApiCallback;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import toast.ToastHelper;
import dialog.AlertDialogBuilder;

/**
 * Fragment listing the user's trips. Its filter dialog and date picker write into this fragment's
 * filter fields and reload the list.
 */
public class MyTrip extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Context context;
    // Progress Dialog Object
    ProgressDialog prgDialog;

    View rootView;

    ProgressBar progressBar;

    private RecyclerView loadboardRecyclerView;
    private LoadboardAdapter adapter;

    List<ShipmentData> trips = new ArrayList<>();
    FloatingActionButton fab;
    FilterDialog filterDialog;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView emptyTextView;

    boolean hasLoaded = false;
    Activity activity = null;
    MaterialEditText filterFieldFive,filterFieldTwo,contactNameEditText,contactNumberEditText,companyNameField;
    MaterialAutoCompleteTextView fromCityField,destinationCityField;
    Spinner statusSpinner;

    /**
     * Static so the static DatePickerFragment can write the chosen date without a reference to
     * this fragment. All MyTrip instances therefore share these two values.
     */
    public static EditText dateField;
    /**
     * Holds the picked date as "month day year" with a 1-based month, separate from the
     * "day/month/year" text shown in dateField.
     */
    public static String selectedDate;
    LinearLayout containerLayout;

    @Override
    public void onDetach() {
        super.onDetach();
        // The context is dropped on detach. Callbacks that finish later must not rely on it.
        context = null;
    }

    @Override
    public void onResume() {
        // The list loads only on the first resume. Later resumes keep the current list, and
        // onRefresh or resetFilters reload it.
        if (hasLoaded == false) {
            hasLoaded = true;
            // Cached views are cleared before notifying, so no recycled row keeps data from the
            // old list.
            if(trips.size() != 0) {
                trips.clear();
                loadboardRecyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadTrips();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh empties the list and the recycled views before calling loadTrips()
        // again.
        if(trips.size() != 0) {
            trips.clear();
            loadboardRecyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadTrips();
    }

    /**
     * Binds trip rows. Each button's click reads the trip at the position captured when the row
     * was bound.
     */
    private class LoadboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        List<ShipmentData> trips;

        /**
         * The adapter keeps the list it is given and does not copy it. Changes to that list appear
         * only after a notify call.
         */
        public LoadboardAdapter(Context context, List<ShipmentData> ld) {
            this.context = context;
            this.trips = ld;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_my_trip, parent, false);

            return new TripViewHolder(view);
        }

        /**
         * These extra keys are a string contract with the opened activity. Renaming a key here
         * needs the same change where it is read.
         */
        private void openAddDocument(int position, View v) {
            Intent intent = new Intent(activity, AddTruckDocumentForMyTrip.class);
            intent.putExtra("TruckId", trips.get(position).truckId);
            intent.putExtra("LoadPostId", trips.get(position).loadPostId);
            startActivity(intent);
        }

        private void openViewDocuments(int position, View v) {
            Intent intent = new Intent(activity, ViewTruckDocumentsForSpactialCustomer.class);
            intent.putExtra("TruckId", trips.get(position).truckId);
            intent.putExtra("LoadPostId", trips.get(position).loadPostId);
            startActivity(intent);
        }

        private void openTrackHistory(int position, View v) {
            Intent intent = new Intent(activity, TrackHistoryPopup.class);
            intent.putExtra("TruckId", trips.get(position).truckId);
            intent.putExtra("LoadPostId", trips.get(position).loadPostId);
            intent.putExtra("AddedDt", trips.get(position).addedDate);
            startActivity(intent);
        }
        private void openTripDetail(int position, View v) {
            Intent intent = new Intent(activity, TripDetailActivity.class);
            intent.putExtra("TruckId", trips.get(position).truckId);
            intent.putExtra("LoadPostId", trips.get(position).loadPostId);
            intent.putExtra("POId", trips.get(position).poId);
            intent.putExtra("TripId", trips.get(position).id);
            startActivity(intent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final TripViewHolder viewHolder = (TripViewHolder) holder;

                // The server may send the literal text "null". A null, empty or "null" value is
                // shown as "NA", and the same rule is used for the optional fields below.
                if(trips.get(position).name !=null && !trips.get(position).name.isEmpty() && !trips.get(position).name.equals("null"))
                viewHolder.nameText.setText(
                        trips.get(position).name);
                else
                viewHolder.nameText.setText("NA");
                viewHolder.numberText.setText(
                        trips.get(position).mobileNo);
                viewHolder.vehicleNoText.setText(trips.get(position).vehicleNo);

                if(trips.get(position).companyName !=null && !trips.get(position).companyName.isEmpty() && !trips.get(position).companyName.equals("null"))
                viewHolder.companyNameText.setText(
                        trips.get(position).companyName
                );
                else
                viewHolder.companyNameText.setText("NA");

                viewHolder.sourceCityText.setText(trips.get(position).sourceCity);
                viewHolder.destinationCityText.setText(trips.get(position).destinationCity);

                if(trips.get(position).truckStatus !=null && !trips.get(position).truckStatus.isEmpty() && !trips.get(position).truckStatus.equals("null"))
                viewHolder.truckStatusText.setText(trips.get(position).truckStatus);
                else
                viewHolder.truckStatusText.setText("NA");

                if(trips.get(position).reportingTime !=null && !trips.get(position).reportingTime.isEmpty() && !trips.get(position).reportingTime.equals("null"))
                viewHolder.reportingTimeText.setText(trips.get(position).reportingTime);
                else
                viewHolder.reportingTimeText.setText("NA");

                // "0" also counts as no PO. Any other id gets a prefix, so "17" shows as "PO17".
                if(trips.get(position).poId !=null && !trips.get(position).poId.isEmpty() && !trips.get(position).poId.equals("null") && !trips.get(position).poId.equals("0"))
                viewHolder.poIdText.setText("PO"+trips.get(position).poId);
                else
                viewHolder.poIdText.setText("NA");

                if(trips.get(position).vendorName !=null && !trips.get(position).vendorName.isEmpty() && !trips.get(position).vendorName.equals("null"))
             viewHolder.vendorNameText.setText(trips.get(position).vendorName);
             else
             viewHolder.vendorNameText.setText("NA");

                if(trips.get(position).weightQuantity !=null && !trips.get(position).weightQuantity.isEmpty() && !trips.get(position).weightQuantity.equals("null"))
                viewHolder.weightQuantityText.setText(trips.get(position).weightQuantity);
              else
              viewHolder.weightQuantityText.setText("NA");

                // Trip and load-post ids get the "MT" and "LS" prefixes without the "NA" check, so
                // a missing id shows as "MTnull" or similar.
                viewHolder.tripIdText.setText("MT"+trips.get(position).id);
                viewHolder.postingIdText.setText("LS"+trips.get(position).loadPostId);
            // Keeps only the text before the last "T". For "2023-05-04T10:30:00" that leaves the
            // date part. A value with no "T" makes substring(0, -1) throw
            // StringIndexOutOfBoundsException, and a null value throws NullPointerException.
            viewHolder.scheduleDateText.setText(
                    trips.get(position).scheduleDate.substring(0, trips.get(position).scheduleDate.lastIndexOf("T"))
            );
            // The track-history button is hidden in both branches. Only the map button depends on
            // trackingEnabled.
            if (trips.get(position).trackingEnabled) {
                    viewHolder.trackHistoryButton.setVisibility(View.GONE);
                    viewHolder.updateStatusButton.setVisibility(View.VISIBLE);
                } else {
                viewHolder.trackHistoryButton.setVisibility(View.GONE);
                viewHolder.updateStatusButton.setVisibility(View.GONE);
                }

                viewHolder.addDocButton.setOnClickListener(v -> openAddDocument(position, v));
                viewHolder.viewDocumentButton.setOnClickListener(v -> openViewDocuments(position, v));
                viewHolder.trackHistoryButton.setOnClickListener(v -> openTrackHistory(position, v));
                viewHolder.tripDetailButton.setOnClickListener(v -> openTripDetail(position, v));

            // Opens the live map for this truck, keyed by mobile number, vehicle number, load post
            // and truck id.
            viewHolder.updateStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent mapIntent = new Intent(MyTrip.this.activity, ShowTruckOnMap.class);
                    mapIntent.putExtra("MobileNo", trips.get(position).mobileNo);
                    mapIntent.putExtra("VehicleNo", trips.get(position).vehicleNo);
                    mapIntent.putExtra("LoadPostId", trips.get(position).loadPostId);
                    mapIntent.putExtra("TruckId", trips.get(position).truckId);
                    startActivity(mapIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return trips.size();
        }

        class TripViewHolder extends RecyclerView.ViewHolder {
            TextView nameText,numberText,scheduleDateText,postingIdText,tripIdText,vehicleNoText;
            TextView companyNameText,sourceCityText,destinationCityText;
            TextView truckStatusText,reportingTimeText,vendorNameText;
            TextView poIdText,weightQuantityText;

            Button updateStatusButton, trackHistoryButton,addDocButton,viewDocumentButton;
            Button tripDetailButton;

            RelativeLayout cardLayout;

            public TripViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.name);
                numberText = itemView.findViewById(R.id.number);
                scheduleDateText = itemView.findViewById(R.id.scheduleDate);
                postingIdText = itemView.findViewById(R.id.postingId);
                tripIdText = itemView.findViewById(R.id.tripId);
                vehicleNoText = itemView.findViewById(R.id.vehicleNo);
                companyNameText = itemView.findViewById(R.id.companyName);
                sourceCityText = itemView.findViewById(R.id.sourceCity);
                destinationCityText = itemView.findViewById(R.id.destinationCity);
                truckStatusText = itemView.findViewById(R.id.truckStatus);
                reportingTimeText = itemView.findViewById(R.id.reportingTime);
                poIdText = itemView.findViewById(R.id.text_po_id);
                vendorNameText = itemView.findViewById(R.id.text_vendor_name);
                weightQuantityText = itemView.findViewById(R.id.weight_quantity_text);
                updateStatusButton = itemView.findViewById(R.id.updateStatus);
                trackHistoryButton = itemView.findViewById(R.id.trackHistory);
                addDocButton = itemView.findViewById(R.id.addDoc);
                viewDocumentButton = itemView.findViewById(R.id.viewDocument);
                tripDetailButton = itemView.findViewById(R.id.btn_trip_detail);
                cardLayout = itemView.findViewById(R.id.card);
            }

        }


    }

    /**
     * Filter state is shared by the filter dialog and the trip loading. resetFilters puts it back
     * to these defaults.
     */
    String sourceFilter = "";
    String destinationFilter = "";
    String companyNameFilter = "";
    int pageIndex = 0;
    String selectedDate2 = null;

    int fromCityId = 0;
    int destinationCityId = 0;

    ArrayList<Integer> cityIds = new ArrayList<Integer>();
    ArrayList<String> fromCities;
    ArrayList<String> statusNames;

    int fromIndex = 0;
    int toIndex = 0;

    /**
     * Filter dialog. Its buttons and fields write into the fragment's filter state.
     */
    private class FilterDialog extends Dialog {

        Context dialogContext;
        Button applyButton, clearButton;

        public FilterDialog(final Context context) {
            super(context);
            dialogContext = context;

        }

        /**
         * Loads truck status names for the status spinner.
         */
        private void fetchTruckStatus(){
            final String logInId = AppUtil.prefs.getLoginId();
            final String categoryId = AppUtil.prefs.getLastLoginTime();

            ApiRequestBuilder apiRequest = new ApiRequestBuilder();
            JsonObject jObjP = apiRequest.buildHeartbeatRequest(logInId, categoryId);

            ApiService service = ApiClient.getInstance().create(ApiService.class);
            ApiCall<JsonObject> call = service.request(ConfigForAPIURL.truckStatus, jObjP);
            call.enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                    // SocketTimeoutException is a subclass of IOException, so it must be tested
                    // before the IOException branch. Otherwise a timeout would get the generic
                    // connection message.
                    if (t instanceof SocketTimeoutException) {
                        // In every error dialog the positive button (OK) closes the whole task
                        // with finishAffinity. The negative button (Cancel) retries the request
                        // and dismisses the dialog.
                        final AlertDialogBuilder alert = new AlertDialogBuilder(MyTrip.this.activity, 1);
                        alert.setMessage("Connection Timeout");
                        alert.setTitle(getString(R.string.error_msg));
                        alert.setPositiveButton(
                                getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.setCancelable(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                MyTrip.this.activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                fetchTruckStatus();
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(MyTrip.this.activity, 1);
                        alert.setMessage("Check your internet connection");
                        alert.setTitle(getString(R.string.error_msg));
                        alert.setPositiveButton(
                                getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.setCancelable(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                MyTrip.this.activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                fetchTruckStatus();
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    } else if (t instanceof IOException) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(MyTrip.this.activity, 1);
                        alert.setMessage("Check your internet connection");
                        alert.setTitle(getString(R.string.error_msg));
                        alert.setPositiveButton(
                                getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.setCancelable(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                MyTrip.this.activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                fetchTruckStatus();
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        // A cancelled call is only logged. No dialog is shown for it.
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            //Generic error handling
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            final AlertDialogBuilder alert = new AlertDialogBuilder(MyTrip.this.activity, 1);
                            alert.setMessage("Network Error : " + t.getLocalizedMessage());
                            alert.setTitle(getString(R.string.error_msg));
                            alert.setPositiveButton(
                                    getString(R.string.ok));
                            alert.setNegativeButton(getString(R.string.cancel));
                            alert.setCancelable(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    MyTrip.this.activity.finishAffinity();
                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    fetchTruckStatus();
                                    alert.dismiss();
                                }
                            });
                            alert.show();
                        }
                    }
                }

                @Override
                public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                    JsonObject resJson = response.body();

                    // Only HTTP 200 is decrypted and parsed. Any other code shows the status
                    // message and code, such as "Not Found - 404", with the same retry/close
                    // choice.
                    if (response.code() == 200) {
                        JSONObject decrypted;
                        try {

                            ApiRequestBuilder apiRequest = new ApiRequestBuilder();
                            decrypted = apiRequest.decryptResponse(resJson);
                            // IsValid false shows the server Message as a toast and leaves the
                            // spinner unset.
                            Boolean isValid = decrypted.getBoolean("IsValid");
                            if (isValid) {
                                Boolean isAuthorisedUser = decrypted.getBoolean("IsAuthorisedUser");
                                // An unauthorised user is logged out and the task is closed, so
                                // nothing after this runs in the fragment.
                                if (isAuthorisedUser) {
                                    String result = decrypted.getString("TruckStatus");
                                    final JSONArray jsonArray = new JSONArray(result);

                                    // Index 0 is a placeholder paired with id "0". After this,
                                    // spinner position i matches fromCities entry i, and
                                    // resetFilters relies on that when it selects position 0. Each
                                    // successful call appends to both lists, including another
                                    // placeholder.
                                    statusNames.add(getString(R.string.select_truck_status));
                                    fromCities.add("0");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        final JSONObject object1 = jsonArray.getJSONObject(i);
                                        // Upper-cases the first letter, so "loaded" becomes
                                        // "Loaded". An empty Name makes substring(0, 1) throw
                                        // StringIndexOutOfBoundsException, which the JSONException
                                        // catch does not handle.
                                        statusNames.add(object1.getString("Name").substring(0, 1).toUpperCase() +
                                                object1.getString("Name").substring(1));
                                        fromCities.add(object1.getString("Id"));
                                    }

                                    setupTruckStatusSpinner();
                                } else {
                                    AppUtil.logoutUser(MyTrip.this.activity);
                                    ToastHelper.makeText(MyTrip.this.activity, decrypted.getString("Message"), Toast.LENGTH_SHORT).show();
                                    MyTrip.this.activity.finishAffinity();
                                }
                            } else {
                                String message = decrypted.getString("Message");
                                ToastHelper.makeText(MyTrip.this.activity, message,Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException ex) {
                            // A malformed reply is only printed, and the spinner is not set up.
                            ex.printStackTrace();
                        }
                    } else {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(MyTrip.this.activity, 1);
                        alert.setMessage(response.message()+" - "+response.code());
                        alert.setTitle(getString(R.string.error_msg));
                        alert.setPositiveButton(
                                getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.setCancelable(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                MyTrip.this.activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                fetchTruckStatus();
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
            });
        }

        /**
         * Clears the filter state and fields, reloads the unfiltered list, then closes the dialog.
         */
        private void resetFilters(View v) {
            pageIndex = 0;
            selectedDate2 = null;
            companyNameFilter = "";
            fromIndex = 0;
            toIndex = 0;
            fromCityId = 0;
            destinationCityId = 0;
            sourceFilter = "";
            selectedDate = null;

            filterFieldFive.setText("");
            fromCityField.setText("");
            destinationCityField.setText("");
            // Position 0 is the "select truck status" placeholder.
            statusSpinner.setSelection(0);

            companyNameField.setText("");
            filterFieldTwo.setText("");
            contactNameEditText.setText("");
            contactNumberEditText.setText("");
            dateField.setText("");

            // The list and recycled views are emptied before the reload, as in onRefresh.
            if(trips.size() != 0) {
                trips.clear();
                loadboardRecyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadTrips();

            dismiss();
        }
    }

    /**
     * Picks a filter date and writes it into the static dateField and selectedDate.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // Dates after today cannot be picked. The limit is the moment the dialog opens.
            datePicker.setMaxDate(c.getTimeInMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            cal.set(year, month+1, day, 0, 0, 0);
            // DatePicker months are 0-based, hence month+1. Picking day 4 of the fifth month
            // stores "5 4" plus the year in selectedDate.
            dateField.setText(  (month+1) +" "+day+" "+ year);
            // selectedDate must be read between the two setText calls. Reading it after the next
            // line would store the slash format instead.
            selectedDate = dateField.getText().toString();
            // The field shows day/month/year, so the same pick reads "4/5" plus the year.
            dateField.setText(day+"/"+(month+1)+"/"+year);
        }
    }
}
