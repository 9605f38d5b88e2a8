/*
 * Shows one load's tracking history for a truck and lets the user post a new tracking status for
 * it. onCreate reads the truck id, load post id and added date from the intent, then
 * loadTrackHistory posts a request, decrypts the reply and turns each entry into a ShipmentData
 * row in trackHistoryItems, which TrackHistoryAdapter renders. The floating button opens
 * TruckStatusPopup, which loads the truck statuses and, once a point type is picked, the point
 * names; the date and time come from DatePickerFragment through the static fields dateTimeField
 * and selectedDateTime. On a successful submit the activity starts a fresh copy of itself with the
 * same extras and finishes, so the list is reloaded. Every request handles replies the same way:
 * only HTTP 200 is decoded, the IsValid and IsAuthorisedUser flags decide between a toast, a
 * logout or the data, and any other outcome shows an alert whose buttons exit or retry.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

/**
 * Extends the platform Activity directly; the nested dialog, fragment and adapter below all reach
 * back to it for its context, its strings and the fields declared here.
 */
public class TrackHistoryPopup extends Activity{

    /**
     * One progress dialog is shared by loadTrackHistory and submitStatusUpdate: each creates it
     * only if it is still null and reuses it afterwards, and every response or failure callback of
     * those two requests dismisses it.
     */
    ProgressDialog progressDialog;
    ImageButton backButton;

    // Recycler view components
    List<ShipmentData> trackHistoryItems = new ArrayList<>();

    /**
     * Hidden as soon as the history reply holds at least one entry, and made visible when the
     * LoadPost array comes back empty.
     */
    TextView noCountView;


    // Add Button Flating
    FloatingActionButton addButton;

    /**
     * Replaced by a new dialog on every tap of the add button, so each opening runs its own
     * onCreate and reloads the status list.
     */
    TruckStatusPopup popup;

    /**
     * Filled from the intent extras in onCreate; the same three values go into the status popup
     * and are sent back as extras when the activity restarts itself after a successful update.
     */
    String truckId, loadPostId, addedDate;

    /**
     * Each names list runs in step with the ids list below it: index i of one matches index i of
     * the other, and index 0 always holds the prompt with id "-1". Both are replaced with new
     * lists on every load.
     */
    ArrayList<String> truckStatusNames, pointNames;
    /**
     * The submit step looks up the id at the spinner's selected position, which only works because
     * these lists are built in the same order as the names shown in the spinners.
     */
    ArrayList<String> truckStatusIds, pointIds;

    // Date Picker
    static EditText dateTimeField;

    /**
     * Static because DatePickerFragment is a static nested class with no reference to this
     * activity, so it can only reach the text field and this value through static fields. Holds
     * the picked date and time as "M d yyyy H:m", stays null until a time is picked, and is set
     * back to null after a successful update.
     */
    static String selectedDateTime;

    /**
     * Builds a new status dialog for the given ids, shows it, then widens its window to the full
     * screen width.
     */
    private void showStatusPopup(String truckId, String loadPostId, String addedDt) {
        popup = new TruckStatusPopup(TrackHistoryPopup.this, truckId, loadPostId, addedDt);
        popup.setTitle("Forgot Password");
        popup.show();
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        Window window = popup.getWindow();
        // Copying the current attributes first keeps everything the dialog already set, such as
        // gravity and animations, so only width and height change below.
        param.copyFrom(window.getAttributes());
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applied after show(), once the dialog's onCreate has run and its content is in place.
        window.setAttributes(param);
    }

    /**
     * Inner, not static, so calls such as getString, isFinishing and finishAffinity, and the
     * fields progressDialog, truckStatusIds and pointIds, resolve to the enclosing activity. It
     * collects a truck status, a point type, a point name and a date-time, then submits them.
     */
    private class TruckStatusPopup extends Dialog {

        /**
         * The activity passed in; it is used as the context for the spinner adapters.
         */
        Context context;
        Button updateButton, cancelButton;
        Spinner truckStatusSpinner;
        TextView truckStatusError;
        Spinner pointSpinner, pointNameSpinner;
        TextView pointError;
        /**
         * Own copies of the ids, which shadow the activity's fields of the same names inside this
         * class.
         */
        String truckId, loadPostId, addedDate;

        public TruckStatusPopup(Context context, String truckId, String loadPostId, String addedDate) {
            super(context);
            this.context = context;
            this.truckId = truckId;
            this.loadPostId = loadPostId;
            this.addedDate = addedDate;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before setContentView, since the platform refuses window feature requests
            // once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.update_status_popup);
            truckStatusSpinner = (Spinner) findViewById(R.id.truckStatusSpinner);
            truckStatusError = (TextView) findViewById(R.id.truckStatusSpinnerError);
            // Asynchronous: the status spinner has no adapter until the reply arrives, so its
            // selected position is -1 in the meantime.
            loadTruckStatuses();
            truckStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Any new selection hides a validation error left from an earlier press of the
                    // update button.
                    truckStatusError.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            pointSpinner = (Spinner) findViewById(R.id.pointSpinner);
            pointNameSpinner = (Spinner) findViewById(R.id.pointNameSpinner);
            pointError = (TextView) findViewById(R.id.pointSpinnerError);
            // Choosing a point type decides which point names are offered, so the name spinner is
            // reloaded for every real choice.
            pointSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    pointError.setVisibility(View.GONE);
                    // Position 0 is the prompt; a real choice clears the name spinner before the
                    // request so names from the previous point type can't be picked while new ones
                    // load.
                    if (i != 0) {
                        pointNameSpinner.setAdapter(null);
                        loadPoints();
                    } else {
                        pointNameSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // initiate the date & time picker
            dateTimeField = (EditText) findViewById(R.id.date_time);
            // Opens the date picker when the finger lifts, so one tap opens it once rather than on
            // both the down and up events.
            dateTimeField.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDatePicker();
                }
                // Returning false lets the EditText handle the touch as it normally would.
                return false;
            });
            updateButton = (Button) findViewById(R.id.update);
            // Checks both selections and shows every error that applies before deciding; nothing
            // is sent unless all checks pass.
            updateButton.setOnClickListener(v -> {
                boolean valid = true;
                // Position 0 is the "select" prompt and -1 means the statuses have not loaded yet,
                // so both count as no choice.
                if (truckStatusSpinner.getSelectedItemPosition() <= 0) {
                    truckStatusError.setVisibility(View.VISIBLE);
                    truckStatusError.setText(getString(R.string.please_select_a_truck_status));
                    valid = false;
                }
                // A point name position below 0 means the name spinner has no adapter, either
                // because no point type was chosen or because the names are still loading.
                if (pointSpinner.getSelectedItemPosition() == 0 || pointNameSpinner.getSelectedItemPosition() < 0) {
                    pointError.setVisibility(View.VISIBLE);
                    pointError.setText(getString(R.string.please_select_a_point));
                    valid = false;
                }
                if (valid) {
                    submitStatusUpdate();
                }
            });
            cancelButton = (Button) findViewById(R.id.cancel);
            cancelButton.setOnClickListener(v -> dismiss());
        }

        /**
         * Posts the truck status request, built from the stored login id and last login time, and
         * fills truckStatusNames and truckStatusIds from the decrypted reply.
         */
        private void loadTruckStatuses() {
            String loginId = AppUtil.prefs.getLoginId();
            String dt = AppUtil.prefs.getLastLoginTime();
            JsonObject body = new ApiRequestBuilder().buildHeartbeatRequest(loginId, dt);
            ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.truckStatus, body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call,
                                               Response<JsonObject> response) {
                            JsonObject rawBody = response.body();
                            // Only status 200 is decoded; every other code, including other 2xx
                            // codes, lands in the alert below.
                            if (response.code() == 200) {
                                try {
                                    // The body arrives as an encrypted JSON object;
                                    // ApiRequestBuilder turns it back into a plain JSONObject
                                    // whose flags and fields are read next.
                                    JSONObject json = new ApiRequestBuilder().decryptResponse(rawBody);
                                    // IsValid false means the server refused the request, so only
                                    // its Message is shown; IsAuthorisedUser false means the
                                    // session is no longer accepted and the user is logged out.
                                    if (json.getBoolean("IsValid")) {
                                        if (json.getBoolean("IsAuthorisedUser")) {
                                            // Reading the field with getString and parsing it
                                            // again accepts the array whether the server sends it
                                            // nested or as JSON text, since org.json turns a
                                            // nested array into its text form.
                                            JSONArray jsonArray = new JSONArray(json.getString("TruckStatus"));
                                            truckStatusNames = new ArrayList<>();
                                            truckStatusIds = new ArrayList<>();
                                            // The prompt takes index 0 with id "-1", keeping
                                            // positions in the spinner equal to indexes in the ids
                                            // list.
                                            truckStatusNames.add(getString(R.string.select_truck_status));
                                            truckStatusIds.add("-1");
                                            if (jsonArray.length() != 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    // Names containing the text "u0026" get every
                                                    // occurrence replaced by "&" before display; other
                                                    // names are added unchanged.
                                                    if (jsonObject.getString("Name").contains("u0026")) {
                                                        truckStatusNames.add(jsonObject.getString("Name").replaceAll("u0026", "&"));
                                                    } else {
                                                        truckStatusNames.add(jsonObject.getString("Name"));
                                                    }
                                                    truckStatusIds.add(jsonObject.getString("Id"));
                                                }
                                            }
                                            // The spinner is filled even when the array is empty,
                                            // in which case it shows only the prompt and
                                            // validation keeps refusing it.
                                            populateTruckStatusSpinner();
                                        } else {
                                            // After logging out, the toast is shown with the
                                            // activity context and finishAffinity closes this
                                            // activity and the ones below it in the task that
                                            // share its affinity.
                                            AppUtil.logoutUser(TrackHistoryPopup.this);
                                            Toast
                                                    .makeText(TrackHistoryPopup.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                            finishAffinity();
                                        }
                                    } else {
                                        // Invalid replies leave the popup open with whatever the
                                        // spinner already had, so the user can still cancel.
                                        Toast
                                                .makeText(TrackHistoryPopup.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply is only logged; no message reaches the
                                    // user and the spinner keeps its previous state.
                                    e.printStackTrace();
                                }
                            } else {
                                // Non-200 replies show the HTTP message and code as the title; the
                                // OK button leaves the app's task, while the button labelled
                                // cancel runs the request again.
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle(response.message() + " - " + response.code());
                                alert.setMessage(getString(R.string.error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        // Retrying calls this method again, which sends a fresh
                                        // request and replaces both lists if it succeeds.
                                        loadTruckStatuses();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {

                            // SocketTimeoutException is itself an IOException, so it has to be
                            // tested before the IOException branch or timeouts would get the
                            // generic internet message instead.
                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle("Connection Timeout");
                                alert.setMessage(getString(R.string.error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        loadTruckStatuses();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            } else if (t instanceof NoConnectionError) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle("Check your internet connection");
                                alert.setMessage(getString(R.string.internet_error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        loadTruckStatuses();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            } else if (t instanceof IOException) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle("Check your internet connection");
                                alert.setMessage(getString(R.string.internet_error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        loadTruckStatuses();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            } else {
                                // A cancelled call is only logged, with no alert, since nothing
                                // needs to be retried.
                                if (call.isCanceled()) {
                                    System.out.println("Call was cancelled forcefully");
                                } else {
                                    //Generic error handling
                                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                                    AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                    alert.setTitle("Network Error : " + t.getLocalizedMessage());
                                    alert.setMessage(getString(R.string.error_msg));
                                    alert.setPositiveText(getString(R.string.ok));
                                    alert.setNegativeText(getString(R.string.cancel));
                                    alert.setCancelable(true);
                                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alert) {
                                            finishAffinity();
                                        }
                                    });
                                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder source) {
                                            loadTruckStatuses();
                                            alert.dismiss();
                                        }
                                    });
                                    alert.show();
                                }
                            }
                        }
                    });

        }

        // Populate Truck Status Spinner
        private void populateTruckStatusSpinner() {
            // The adapter wraps the current truckStatusNames list, so spinner position i shows the
            // name whose id sits at index i of truckStatusIds.
            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,
                    truckStatusNames);
            truckStatusSpinner.setAdapter(adapter);
        }

        /**
         * Requests the point names for this truck and the chosen point type, then rebuilds
         * pointNames and pointIds from the reply.
         */
        private void loadPoints() {
            String loginId = AppUtil.prefs.getLoginId();
            String dt = AppUtil.prefs.getLastLoginTime();
            // Subtracts one to skip the prompt, so the first real point type is sent as 0, the
            // second as 1, and so on.
            int pos = pointSpinner.getSelectedItemPosition() - 1;
            JsonObject body = new ApiRequestBuilder().buildTruckPointRequest(loginId, dt, truckId, pos);
            ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.pointNameByPoint, body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call,
                                               Response<JsonObject> response) {
                            JsonObject rawBody = response.body();
                            if (response.code() == 200) {
                                try {
                                    JSONObject json = new ApiRequestBuilder().decryptResponse(rawBody);
                                    if (json.getBoolean("IsValid")) {
                                        if (json.getBoolean("IsAuthorisedUser")) {
                                            // The reply's PointName field holds the array, read
                                            // the same way as the status array.
                                            JSONArray jsonArray = new JSONArray(json.getString("PointName"));
                                            pointNames = new ArrayList<>();
                                            pointIds = new ArrayList<>();
                                            // This prompt is a fixed literal rather than a string
                                            // resource, and its id "-1" keeps the two lists
                                            // aligned.
                                            pointNames.add("Select");
                                            pointIds.add("-1");
                                            if (jsonArray.length() != 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    pointNames.add(jsonObject.getString("Name"));
                                                    pointIds.add(jsonObject.getString("Id"));
                                                }
                                            }
                                            // Sets a new adapter on the name spinner, replacing
                                            // the null adapter set when the point type changed.
                                            populatePointSpinner();
                                        } else {
                                            AppUtil.logoutUser(TrackHistoryPopup.this);
                                            Toast
                                                    .makeText(TrackHistoryPopup.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                            finishAffinity();
                                        }
                                    } else {
                                        Toast
                                                .makeText(TrackHistoryPopup.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle(response.message() + " - " + response.code());
                                alert.setMessage(getString(R.string.error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        // A retry reads the point type spinner again, so it uses
                                        // whatever point type is selected at that moment.
                                        loadPoints();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {


                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle("Connection Timeout");
                                alert.setMessage(getString(R.string.error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        loadPoints();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            } else if (t instanceof NoConnectionError) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle("Check your internet connection");
                                alert.setMessage(getString(R.string.internet_error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        loadPoints();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            } else if (t instanceof IOException) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle("Check your internet connection");
                                alert.setMessage(getString(R.string.internet_error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        loadPoints();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            } else {
                                if (call.isCanceled()) {
                                    System.out.println("Call was cancelled forcefully");
                                } else {
                                    //Generic error handling
                                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                                    AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                    alert.setTitle("Network Error : " + t.getLocalizedMessage());
                                    alert.setMessage(getString(R.string.error_msg));
                                    alert.setPositiveText(getString(R.string.ok));
                                    alert.setNegativeText(getString(R.string.cancel));
                                    alert.setCancelable(true);
                                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alert) {
                                            finishAffinity();
                                        }
                                    });
                                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder source) {
                                            loadPoints();
                                            alert.dismiss();
                                        }
                                    });
                                    alert.show();
                                }
                            }
                        }
                    });

        }

        /**
         * DatePickerFragment is a platform android.app.DialogFragment, so it has to be shown
         * through the activity's platform fragment manager rather than a support one.
         */
        private void showDatePicker() {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(TrackHistoryPopup.this.getFragmentManager(), "Date Picker");
        }

        // Populate Point Name Spinner
        private void populatePointSpinner() {
            // Spinner position i of this adapter matches index i of pointIds, which the submit
            // step relies on.
            ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,
                    pointNames);
            pointNameSpinner.setAdapter(adapter);
        }

        /**
         * Sends the chosen status, point type, point name and date-time for this truck and load;
         * it is called only after the update button's checks pass, or again from a retry.
         */
        private void submitStatusUpdate() {

            // Reuses the activity's shared progress dialog and makes it non-cancelable, so it
            // stays up until a callback dismisses it.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(TrackHistoryPopup.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // Showing a dialog on an activity that is finishing is skipped.
            if (!isFinishing())
                progressDialog.show();
            String loginId = AppUtil.prefs.getLoginId();
            String dt = AppUtil.prefs.getLastLoginTime();
            // Maps the spinner position to the server id through the parallel list; for example,
            // with ids ["-1", "7", "9"], position 2 sends 9.
            int truckStatusId = Integer.parseInt(truckStatusIds.get(truckStatusSpinner.getSelectedItemPosition()));
            int pointName = pointSpinner.getSelectedItemPosition() - 1;       // minus 1 becoz first item is select
            // The point-name spinner's "Select" entry isn't refused, so if it is still on it this sends -1.
            int namePoint = Integer.parseInt(pointIds.get(pointNameSpinner.getSelectedItemPosition()));
            // The raw status position is sent as well, alongside the id looked up from it.
            int pos = truckStatusSpinner.getSelectedItemPosition();
            // Uses the same field order as selectedDateTime, though here the numbers are
            // zero-padded to two digits while the picked value is not.
            SimpleDateFormat dt1 = new SimpleDateFormat("MM dd yyyy HH:mm");
            String presentDate = dt1.format(new Date());
            // selectedDateTime is passed as it stands, so it is null if no date and time were
            // picked in this or an earlier popup.
            JsonObject body = new ApiRequestBuilder().buildTransitPointRequest(loginId, dt, truckId, loadPostId, truckStatusId, pointName, namePoint, pos, selectedDateTime, presentDate);
            ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.updateTrackingStatus, body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call,
                                               Response<JsonObject> response) {
                            // Dismissed before the reply is read so the spinner never outlives the
                            // request, whichever branch follows.
                            if (!isFinishing() && progressDialog.isShowing())
                                progressDialog.dismiss();
                            JsonObject rawBody = response.body();
                            if (response.code() == 200) {
                                try {
                                    JSONObject json = new ApiRequestBuilder().decryptResponse(rawBody);
                                    if (json.getBoolean("IsValid")) {
                                        if (json.getBoolean("IsAuthorisedUser")) {
                                            // Cleared so the next popup starts without a picked
                                            // date; being static, it would otherwise carry over to
                                            // later submissions.
                                            selectedDateTime = null;
                                            Toast
                                                    .makeText(TrackHistoryPopup.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                            // The popup is closed first, then the activity
                                            // relaunches itself with the same three extras and
                                            // finishes, which brings up a freshly loaded history.
                                            TruckStatusPopup.this.dismiss();
                                            Intent intent = new Intent(TrackHistoryPopup.this, TrackHistoryPopup.class);
                                            // The new-task flag is added to the intent before it
                                            // is started.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("TruckId", truckId);
                                            intent.putExtra("LoadPostId", loadPostId);
                                            intent.putExtra("AddedDt", addedDate);
                                            startActivity(intent);
                                            TrackHistoryPopup.this.finish();
                                        } else {
                                            AppUtil.logoutUser(TrackHistoryPopup.this);
                                            Toast
                                                    .makeText(TrackHistoryPopup.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                            finishAffinity();
                                        }
                                    } else {
                                        Toast
                                                .makeText(TrackHistoryPopup.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle(response.message() + " - " + response.code());
                                alert.setMessage(getString(R.string.error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        // A retry reads the spinners and selectedDateTime again
                                        // and shows the progress dialog again before sending.
                                        submitStatusUpdate();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {

                            // Failures dismiss the progress dialog before choosing which alert to
                            // show, just as successful replies do.
                            if (!isFinishing() && progressDialog.isShowing())
                                progressDialog.dismiss();

                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle("Connection Timeout");
                                alert.setMessage(getString(R.string.error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        submitStatusUpdate();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            } else if (t instanceof NoConnectionError) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle("Check your internet connection");
                                alert.setMessage(getString(R.string.internet_error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        submitStatusUpdate();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            } else if (t instanceof IOException) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle("Check your internet connection");
                                alert.setMessage(getString(R.string.internet_error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        submitStatusUpdate();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            } else {
                                if (call.isCanceled()) {
                                    System.out.println("Call was cancelled forcefully");
                                } else {
                                    //Generic error handling
                                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                                    AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                    alert.setTitle("Network Error : " + t.getLocalizedMessage());
                                    alert.setMessage(getString(R.string.error_msg));
                                    alert.setPositiveText(getString(R.string.ok));
                                    alert.setNegativeText(getString(R.string.cancel));
                                    alert.setCancelable(true);
                                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder alert) {
                                            finishAffinity();
                                        }
                                    });
                                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder source) {
                                            submitStatusUpdate();
                                            alert.dismiss();
                                        }
                                    });
                                    alert.show();
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Public and static so the platform can rebuild the fragment through its no-argument
     * constructor after a configuration change; it opens a date picker and then a time picker.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based, and DatePickerDialog takes and returns months in
            // that same form.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // The earliest pickable date is the current moment, so earlier days are disabled.
            datePicker.setMinDate(c.getTimeInMillis());
            // Moving the calendar forward fourteen days sets the last pickable date, giving a
            // window from today to two weeks ahead.
            c.add(Calendar.DATE, 14);  // number of days to add
            datePicker.setMaxDate(c.getTimeInMillis());
            return datePickerDialog;
        }

        /**
         * Receives the chosen date with a zero-based month and opens a time picker straight away;
         * the date only reaches the text field once a time is also set.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Ask for the time once the date is picked
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(0);
            mCalendar.set(year, month + 1, day, 0, 0, 0);
            // The time picker starts at the current hour and minute.
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker;
            // The lambda captures the picked month, day and year, so both pickers' choices reach
            // updateDateTimeField together.
            mTimePicker = new TimePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, (timePicker, selectedHour, selectedMinute) -> {
                updateDateTimeField(month, day, year, timePicker, selectedHour, selectedMinute);
            }, hour, minute, false);//No 24 hour time
            // The time dialog is shown on its own and is not held by any fragment.
            mTimePicker.setTitle("Select Time");
            mTimePicker.show();
        }

        /**
         * Builds two strings from the picked values. For month index 2, day 5, hour 14 and minute
         * 7, selectedDateTime becomes "3 5 <year> 14:7" and the field shows "Date 5/3/<year> Time
         * 14:7". The hour is 0 to 23 even though the picker shows a 12-hour clock, and no number
         * is zero-padded.
         */
        private static void updateDateTimeField(int month, int day, int year, TimePicker timePicker, int hour, int minute) {
            // The field first gets the machine form, which is read back into selectedDateTime on
            // the next line.
            dateTimeField.setText("" + (month + 1) + " " + day + " " + year + " " + hour + ":" + minute);
            selectedDateTime = dateTimeField.getText().toString();
            // The machine form is then overwritten with a day-first display form; only
            // selectedDateTime keeps the form that is sent.
            dateTimeField.setText("Date " + day + "/" + (month + 1) + "/" + year + " Time " + hour + ":" + minute);
        }
    }

    /**
     * Sets up the screen, reads the extras and starts the history request; the status popup is not
     * opened until the add button is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load Language
        AppUtil.setLocale(this);
        // AppUtil.setLocale runs before this, so anything it changes is in place before the layout
        // is inflated.
        setContentView(R.layout.track_history);
        // The shared prefs object is created on demand because every request below reads the login
        // id and last login time from it.
        if (AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(this);
        // Initialize Back Button Image
        backButton = findViewById(R.id.btnImage);
        backButton.setOnClickListener(v -> closeScreen(v));

        // The same extra keys are written when this activity restarts itself after a successful
        // update.
        truckId = getIntent().getStringExtra("TruckId");
        loadPostId = getIntent().getStringExtra("LoadPostId");
        addedDate = getIntent().getStringExtra("AddedDt");
        // An added date that is missing or doesn't parse as "yyyy-MM-dd" leaves date null, which
        // becomes 0 milliseconds below.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            if (addedDate != null) date = formatter.parse(addedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeInMilliseconds = date == null ? 0 : date.getTime();
        // Stored in a public static field, so the value is shared by every instance of this class.
        selectedDateMillis = timeInMilliseconds;

        noCountView = (TextView) findViewById(R.id.noCount);
        // Add Button Flating
        addButton = (FloatingActionButton) findViewById(R.id.fab_add);
        addButton.setOnClickListener(v -> openStatusPopup(v));
        // Called once here; rows appear only after the asynchronous reply arrives.
        loadTrackHistory();
    }

    /**
     * Closes only this activity, unlike the finishAffinity calls used elsewhere.
     */
    private void closeScreen(View v) {
        finish();
    }

    /**
     * Opens the popup with the ids read from this activity's intent.
     */
    private void openStatusPopup(View v) {
        showStatusPopup(truckId, loadPostId, addedDate);
    }

    static {
        // Runs once, when the class is first initialised; if the native library can't be found,
        // loading it throws UnsatisfiedLinkError and the class can't be used.
        System.loadLibrary("native-lib");
    }

    /**
     * Requests this truck's history for this load post and appends one ShipmentData per entry of
     * the reply to trackHistoryItems.
     */
    private void loadTrackHistory() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(TrackHistoryPopup.this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing())
            progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String dt = AppUtil.prefs.getLastLoginTime();
        // The request carries the login id, last login time, truck id and load post id.
        JsonObject body = new ApiRequestBuilder().buildTruckLoadRequest(loginId, dt, truckId, loadPostId);
        ApiClient.getInstance()
                .create(ApiService.class)
                .call(ConfigForAPIURL.trackStatusById, body)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call,
                                           Response<JsonObject> response) {
                        // Dismissed before anything else, so the progress dialog goes away even if
                        // parsing fails below.
                        if (!isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();
                        JsonObject rawBody = response.body();
                        // Only status 200 is decoded; every other code shows an alert offering
                        // exit or retry.
                        if (response.code() == 200) {
                            try {
                                JSONObject json = new ApiRequestBuilder().decryptResponse(rawBody);
                                if (json.getBoolean("IsValid")) {
                                    if (json.getBoolean("IsAuthorisedUser")) {
                                        // The LoadPost field may be a nested array or JSON text;
                                        // getString followed by parsing handles both.
                                        JSONArray jsonArray = new JSONArray(json.getString("LoadPost"));
                                        // An empty array shows the no-entries text and sets no
                                        // adapter.
                                        if (jsonArray.length() != 0) {
                                            noCountView.setVisibility(View.GONE);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                ShipmentData dataPost = new ShipmentData();
                                                dataPost.addedByName = jsonObject.getString("AddedByName");
                                                dataPost.addedDt = jsonObject.getString("AddedDt");
                                                // Read with getInt, so an entry whose TransitStatus
                                                // or Point is not a number throws and ends the loop
                                                // through the JSONException catch.
                                                dataPost.transitStatus = jsonObject.getInt("TransitStatus");
                                                dataPost.remark = jsonObject.getString("Remark");
                                                dataPost.postedByName = jsonObject.getString("PostedByName");
                                                dataPost.point = jsonObject.getInt("Point");
                                                // org.json's getString returns the text "null" for a
                                                // JSON null, and matches requires the whole string
                                                // to equal "null", so such entries show "NA".
                                                if (jsonObject.getString("PointNames").matches("null"))
                                                    dataPost.pointNames = "NA";
                                                else
                                                    dataPost.pointNames = jsonObject.getString("PointNames");
                                                dataPost.statusDate = jsonObject.getString("StatusDate");
                                                // Rows are appended to the shared list, never
                                                // cleared here, so the list keeps any rows added
                                                // earlier.
                                                trackHistoryItems.add(dataPost);
                                                // A new adapter and layout manager are set after
                                                // each entry; each adapter holds the same list, so
                                                // the last one set shows every row added so far.
                                                RecyclerView shipmentRecyclerView = (RecyclerView) findViewById(R.id.loadboardListView);
                                                TrackHistoryAdapter dataAdapter = new TrackHistoryAdapter(TrackHistoryPopup.this, trackHistoryItems);
                                                shipmentRecyclerView.setAdapter(dataAdapter);
                                                LinearLayoutManager layoutManager = new LinearLayoutManager(TrackHistoryPopup.this);
                                                shipmentRecyclerView.setLayoutManager(layoutManager);
                                            }
                                        } else {
                                            // Shown only when the reply has no entries.
                                            noCountView.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // An unauthorised reply logs the user out, shows the
                                        // message and closes this activity and the ones below it
                                        // in the task that share its affinity.
                                        AppUtil.logoutUser(TrackHistoryPopup.this);
                                        Toast.makeText(TrackHistoryPopup.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    // An invalid reply only shows the server's message; the list
                                    // is left as it is.
                                    Toast.makeText(TrackHistoryPopup.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A malformed entry stops the loop where it is; rows added before
                                // it stay in the list.
                                e.printStackTrace();
                            }
                        } else {
                            // The title combines the HTTP reason phrase and status code, for
                            // example "Not Found - 404".
                            AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                            alert.setTitle(response.message() + " - " + response.code());
                            alert.setMessage(getString(R.string.error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.setCancelable(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alert) {
                                    finishAffinity();
                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    // Retrying calls this method again, which shows the progress
                                    // dialog and sends the same request.
                                    loadTrackHistory();
                                    alert.dismiss();
                                }
                            });
                            alert.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        // Failures also dismiss the progress dialog before choosing which alert to
                        // show.
                        if (!isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // Timeouts are tested first because SocketTimeoutException is a subclass
                        // of IOException.
                        if (t instanceof SocketTimeoutException) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                            alert.setTitle("Connection Timeout");
                            alert.setMessage(getString(R.string.error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.setCancelable(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alert) {
                                    finishAffinity();
                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    loadTrackHistory();
                                    alert.dismiss();
                                }
                            });
                            alert.show();
                        } else if (t instanceof NoConnectionError) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                            alert.setTitle("Check your internet connection");
                            alert.setMessage(getString(R.string.internet_error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.setCancelable(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alert) {
                                    finishAffinity();
                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    loadTrackHistory();
                                    alert.dismiss();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                            alert.setTitle("Check your internet connection");
                            alert.setMessage(getString(R.string.internet_error_msg));
                            alert.setPositiveText(getString(R.string.ok));
                            alert.setNegativeText(getString(R.string.cancel));
                            alert.setCancelable(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alert) {
                                    finishAffinity();
                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder source) {
                                    loadTrackHistory();
                                    alert.dismiss();
                                }
                            });
                            alert.show();
                        } else {
                            // A cancelled call is only logged and shows no alert.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                //Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder alert = new AlertDialogBuilder(TrackHistoryPopup.this, 1);
                                alert.setTitle("Network Error : " + t.getLocalizedMessage());
                                alert.setMessage(getString(R.string.error_msg));
                                alert.setPositiveText(getString(R.string.ok));
                                alert.setNegativeText(getString(R.string.cancel));
                                alert.setCancelable(true);
                                alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder alert) {
                                        finishAffinity();
                                    }
                                });
                                alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        loadTrackHistory();
                                        alert.dismiss();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }
                });
    }

    /**
     * Static, so it holds no hidden reference to the activity; it gets its context and item list
     * through the constructor and renders one history row per item.
     */
    private static class TrackHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the same list object the activity appends to, not a copy, so the item count
         * follows that list.
         */
        List<ShipmentData> items;
        private final Context context;

        public TrackHistoryAdapter(Context context, List<ShipmentData> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Looks up every row view once when the holder is created so binding only sets text.
         */
        static class TrackHistoryViewHolder extends RecyclerView.ViewHolder {

            TextView nameView, pointView, pointNameView, addedDtView, dateView, roleView, statusView;
            RelativeLayout cardView;

            public TrackHistoryViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                pointView = (TextView) itemView.findViewById(R.id.point);
                pointNameView = (TextView) itemView.findViewById(R.id.pointName);
                nameView = (TextView) itemView.findViewById(R.id.name);
                addedDtView = (TextView) itemView.findViewById(R.id.addedDt);
                dateView = (TextView) itemView.findViewById(R.id.date);
                roleView = (TextView) itemView.findViewById(R.id.role);
                statusView = (TextView) itemView.findViewById(R.id.status);
                cardView = (RelativeLayout) itemView.findViewById(R.id.card);
            }
        }

        /**
         * Fills one row: name, two formatted dates, point type, point name, role and a capitalised
         * remark.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates this holder type.
            TrackHistoryViewHolder trackHistoryViewHolder = (TrackHistoryViewHolder) holder;

            trackHistoryViewHolder.nameView.setText(items.get(position).addedByName);
            // Server times look like "yyyy-MM-ddTHH:mm:ss"; replacing the T with a space lets this
            // pattern read them.
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outFormat = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
            Date date = null;

            try {
                // Parsing ignores any text after the seconds, such as fractional seconds; text
                // that doesn't match leaves date null.
                date = inFormat.parse(items.get(position).addedDt.replace("T", " "));
                outFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // added date is shifted by 5:30 hours for display
            Calendar c2 = Calendar.getInstance();
            // Without a parsed date the calendar would hold the current time, but in that case the
            // raw string is shown instead.
            if (date != null) c2.setTime(date);
            c2.add(Calendar.HOUR_OF_DAY, 5);
            // For example, an added time of 10:00:00 is shown as 3:30 PM on the same day, and
            // 20:00:00 becomes 1:30 AM on the next day.
            c2.add(Calendar.MINUTE, 30);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
            // If parsing failed, the raw server string is shown unchanged.
            String output = date == null ? items.get(position).addedDt : outputFormat.format(c2.getTime());

            trackHistoryViewHolder.addedDtView.setText(output);
            SimpleDateFormat inFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = null;

            try {
                // The status date is read the same way as the added date but shown without any
                // shift.
                date1 = inFormat1.parse(items.get(position).statusDate.replace("T", " "));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar c1 = Calendar.getInstance();
            if (date1 != null) c1.setTime(date1);
            SimpleDateFormat outputFormat1 = new SimpleDateFormat("dd-MMM-yyyy h:mm a");
            // As with the added date, the raw string is shown when it doesn't parse.
            String output1 = date1 == null ? items.get(position).statusDate : outputFormat1.format(c1.getTime());
            trackHistoryViewHolder.dateView.setText(output1);
            // A point of 0 is shown as Loading and every other value as Unloading.
            if (items.get(position).point == 0)
                trackHistoryViewHolder.pointView.setText("Loading");
            else
                trackHistoryViewHolder.pointView.setText("Unloading");
            // Shows "NA" when the server sent null, as set while loading.
            trackHistoryViewHolder.pointNameView.setText(items.get(position).pointNames);
            trackHistoryViewHolder.roleView.setText(items.get(position).postedByName);
            String s = items.get(position).remark;
            // A missing remark, an empty one, or the text "null" produced by org.json for a JSON
            // null all show "Not Available".
            if (s == null || s.isEmpty() || s.equals("null")) {
                trackHistoryViewHolder.statusView.setText("Not Available");
            } else {
                // Splitting on single spaces turns each extra space into an empty token; trailing
                // empty tokens are dropped by split.
                String[] words = s.split(" ");
                StringBuilder capitalizedWord = new StringBuilder();
                for (String word : words) {
                    // An empty token keeps the extra space, so for example "a  b" becomes "A  B "
                    // with its inner spacing kept.
                    if (word.isEmpty()) {
                        capitalizedWord.append(" ");
                        continue;
                    }
                    // Only the first character is upper-cased and the rest is kept, so "on the
                    // way" becomes "On The Way " with a trailing space.
                    String firstLetter = word.substring(0, 1);
                    String remainingLetters = word.substring(1);
                    firstLetter = firstLetter.toUpperCase();
                    capitalizedWord.append(firstLetter + remainingLetters);
                    capitalizedWord.append(" ");
                }
                trackHistoryViewHolder.statusView.setText(capitalizedWord.toString());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout is inflated against the parent for its layout parameters but not
            // attached, since RecyclerView attaches rows itself.
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_track_history, parent, false);
            return new TrackHistoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list directly, so it reflects every row the activity has appended.
            return items.size();
        }
    }

    // added date of the load, in milliseconds
    public static long selectedDateMillis;
}
