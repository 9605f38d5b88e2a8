package in.EvriVio.FreightIndia.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;

import toast.ToastHelper;
import listener.ClickHandler;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.SearchableSpinner.SearchableSpinner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import transporter.Transporter;
import transporter.TransporterPickerDialog;

/**
 * Screen for entering one freight offer: route, load, weight, truck type, dates, rate and
 * preferred transporters, sent in one request by submitFreight2. The date pickers are static
 * nested fragments, so they exchange values with the activity only through the static fields
 * below.
 */
public class AddFreight extends FragmentActivity {

    ProgressDialog progressDialog;
    TransporterPickerDialog listAdapter;

    // Search Boxes
    SearchableSpinner fromCitySpinner, destinationCitySpinner;

    // MaterialEditText fields
    MaterialEditText contractNoField, rateField, remarkField;

    ImageButton imageButton;
    Button addMoreButton, resetButton;

    // Spinners / EditText
    Spinner loadTypeSpinner, weightSpinner, truckTypeSpinner, freightForSpinner, ownerSpinner;
    /**
     * Static so the static date picker fragments can reach these views. They hold the most
     * recently created AddFreight's views.
     */
    static EditText applicableForEdit, applicableToEdit;
    TextView preferredTransporterView;

    // Error views
    TextView sourceCityError, destinationCityError, materialError, weightError,
            truckTypeError, preferredTransporterError, freightForError;
    static TextView applicableForErrorView, applicableToErrorView;

    // Data lists
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    int fromCityId = 0, destinationCityId = 0;

    ArrayList<String> materialNames = new ArrayList<>();
    ArrayList<String> materialIds = new ArrayList<>();
    ArrayList<String> weightLabels = new ArrayList<>();
    ArrayList<String> truckTypeNames = new ArrayList<>();
    ArrayList<String> sourceCityNames = new ArrayList<>();
    ArrayList<String> destinationCityNames = new ArrayList<>();

    int materialId = 0, weightId = 0, truckTypeId = 0;

    ArrayList<Transporter> transporterList = new ArrayList<>();
    ArrayList<Integer> selectedTransporterIds = new ArrayList<>();

    /**
     * Static for the same reason: the picker fragments write the sent "M d yyyy" strings here.
     */
    static String applicableForText, applicableToText;
    public static long fromDateMillis;
    int freightId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the layout is inflated with the chosen locale.
        AppUtil.setLocale(this);

        // Inflate the Add Freight layout
        setContentView(R.layout.add_freight);

        // Initialize preference manager if not already done
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        loadUserDefaults();

        // Initialize EditText fields
        contractNoField = findViewById(R.id.contractNo);
        rateField = findViewById(R.id.rate);
        remarkField = findViewById(R.id.remark);

        // Error text views for city selection
        sourceCityError = findViewById(R.id.sourcecityIdError);
        destinationCityError = findViewById(R.id.destinationcityIdError);

        // Back button
        imageButton = findViewById(R.id.btnImage);
        imageButton.setOnClickListener(this::onBackButtonClick);

        // Source city (FROM)
        fromCitySpinner = findViewById(R.id.from);
        fromCitySpinner.setTitle("Select City");
        fromCitySpinner.setPositiveButton("Select");
        // One adapter serves both city spinners. cityNames and cityIds must stay index-aligned,
        // because a position is looked up directly in cityIds.
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, cityNames);
        cityAdapter.setDropDownViewResource(R.layout.custom_spinner);
        fromCitySpinner.setAdapter(cityAdapter);
        fromCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Position 0 is skipped, so fromCityId keeps its previous value, which is 0 at
                // start.
                if (pos > 0) {
                    sourceCityError.setVisibility(View.GONE);
                    fromCityId = cityIds.get(pos);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Destination city (TO)
        destinationCitySpinner = findViewById(R.id.to);
        destinationCitySpinner.setTitle("Select City");
        destinationCitySpinner.setPositiveButton("Select");
        destinationCitySpinner.setAdapter(cityAdapter);
        destinationCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                destinationCityError.setVisibility(View.GONE);
                destinationCityId = cityIds.get(pos);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Load type (Material) dropdown
        loadTypeSpinner = findViewById(R.id.materialTypeSpinner);
        materialError = findViewById(R.id.materialTypeError);

        // Weight dropdown
        weightSpinner = findViewById(R.id.weightSpinner);
        weightError = findViewById(R.id.weightError);

        // Truck type dropdown
        truckTypeSpinner = findViewById(R.id.truckTypeSpinner);
        truckTypeError = findViewById(R.id.truckTypeError);

        // Load material list
        loadMaterials();

        // Load weight list
        loadWeights();

        // MaterialType (material/load type) selection
        loadTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // materialIds is index-aligned with the material names and holds numeric strings.
                // A non-numeric entry throws NumberFormatException here.
                materialId = Integer.parseInt(materialIds.get(pos));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Weight selection -> filter truck types
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Position 0 shows the weight error and resets weightId. A weightId of 0 from the
                // list clears the truck type spinner instead of filtering it.
                if (pos > 0) {
                    weightError.setVisibility(View.GONE);
                    // truckTypeNames is read as the id list at the same positions as weightLabels.
                    // populateWeights uses the same list to restore the selection.
                    weightId = Integer.parseInt(truckTypeNames.get(pos));
                    if (weightId != 0) {
                        populateTruckTypesByWeight();
                    } else {
                        truckTypeSpinner.setAdapter(null);
                    }
                } else {
                    weightError.setVisibility(View.VISIBLE);
                    weightId = 0;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // TruckType dropdown selection
        truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (pos >= 0) {
                    truckTypeError.setVisibility(View.GONE);
                    truckTypeId = Integer.parseInt(destinationCityNames.get(pos));
                } else {
                    truckTypeError.setVisibility(View.VISIBLE);
                    truckTypeId = 0;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Freight for dropdown
        freightForSpinner = findViewById(R.id.freightForSpinner);
        freightForError = findViewById(R.id.freightForError);

        // Owner dropdown
        ownerSpinner = findViewById(R.id.statusSpinner);

        // Applicable dates
        applicableForEdit = findViewById(R.id.applicableFor);
        applicableToEdit = findViewById(R.id.applicableTo);
        applicableForErrorView = findViewById(R.id.applicableForError);
        applicableForEdit.setOnTouchListener((v, e) -> onApplicableFromTouch(v, e));

        applicableToErrorView = findViewById(R.id.applicableToError);
        // Stays disabled until a From date is chosen.
        applicableToEdit.setEnabled(false);
        applicableToEdit.setOnTouchListener((v, e) -> onApplicableToTouch(v, e));

        // Load freight-for types
        loadFreightForTypes();

        // Preferred transporter popup
        preferredTransporterView = findViewById(R.id.prefTransSpinner);
        preferredTransporterError = findViewById(R.id.prefTransError);
        preferredTransporterView.setOnClickListener(this::onPreferredTransporterClick);

        // Add more
        addMoreButton = findViewById(R.id.btnAddMore);
        addMoreButton.setOnClickListener(this::onAddMoreClick);

        // Submit button
        resetButton = findViewById(R.id.btnSubmit);
        resetButton.setOnClickListener(new ClickHandler() {
            @Override
            public void onSingleClick(View view) {
                validateFreightForm();
            }
        });
    }

    // Back button handler
    private void onBackButtonClick(View view) {
        finish();
    }

    // Add more button handler
    private void onAddMoreClick(View view) {
        validateFreightFields();
    }

    // Applicable From date touch handler
    private boolean onApplicableFromTouch(View view, MotionEvent event) {
        // A new From date would leave any earlier To date stale, so touching From clears To first.
        if (!applicableToEdit.getText().toString().isEmpty()) {
            applicableToEdit.setText("");
        }
        // Opens only on ACTION_UP, so the down and move events of one tap do not open several
        // pickers. Returning false leaves the touch to the EditText's own handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showApplicableFromPicker();
        }
        applicableForErrorView.setVisibility(View.GONE);
        return false;
    }

    // Applicable To date touch handler
    private boolean onApplicableToTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showApplicableToPicker();
        }
        applicableToErrorView.setVisibility(View.GONE);
        return false;
    }

    // Preferred transporter dropdown click
    private void onPreferredTransporterClick(View view) {
        preferredTransporterError.setVisibility(View.GONE);
        listAdapter.showPicker(getSupportFragmentManager(), "multiSelectDialog");
    }

    // Open DatePicker for Applicable From
    private void showApplicableFromPicker() {
        // These fragments extend android.app.DialogFragment, so they need the framework
        // FragmentManager, not the support one used for the transporter picker.
        DialogFragment datePicker = new ApplicableForPickerFragment();
        datePicker.show(getFragmentManager(), "Date Picker");
    }

    // Open DatePicker for Applicable To
    private void showApplicableToPicker() {
        DialogFragment datePicker = new ApplicableToPickerFragment();
        datePicker.show(getFragmentManager(), "Date Picker");
    }

    // Fill materials spinner from list
    private void populateMaterials() {
        ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, materialNames);
        loadTypeSpinner.setAdapter(materialAdapter);
    }

    // Fill truck types spinner (list from sourceCityNames)
    private void populateTruckTypes() {
        ArrayAdapter<String> truckTypeAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, sourceCityNames);
        truckTypeSpinner.setAdapter(truckTypeAdapter);
    }

    // Fill weight spinner
    private void populateWeights() {
        ArrayAdapter<String> weightAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, weightLabels);
        weightSpinner.setAdapter(weightAdapter);
        // After refilling, the spinner is moved back to the previously chosen weight. With
        // weightId 0 it is left at the first entry.
        if (weightId != 0) {
            weightSpinner.setSelection(truckTypeNames.indexOf(String.valueOf(weightId)));
        }
    }

    // Setup transporter multi-select dialog
    private void setupTransporterDialog() {
        // Must run before preferredTransporterView is clicked, because onPreferredTransporterClick
        // shows listAdapter directly.
        listAdapter = new TransporterPickerDialog()
                .setTitle(getString(R.string.preferred_transporter))
                .setTitleSize(25.0f)
                .setDoneText(getString(R.string.done))
                .setCancelText(getString(R.string.cancel))
                .setMinSelection(0)
                .setMaxSelection(transporterList.size())
                .setSelectedIds(selectedTransporterIds)
                .setItems(transporterList)
                .setSelectionListener(new TransporterPickerDialog.SelectionListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String selectedArguments) {
                        // The old list is replaced, so deselected ids drop out. With nothing
                        // selected, the label keeps its previous text.
                        selectedTransporterIds = new ArrayList<>();
                        for (int i = 0; i < selectedIds.size(); i++) {
                            selectedTransporterIds.add(selectedIds.get(i));
                            preferredTransporterView.setText(selectedArguments);
                        }
                    }
                    @Override
                    public void onCancel() {}
                });
    }

    // Submit freight to the API
    private void submitFreight2() {
        // One progress dialog is reused across retries. It cannot be cancelled, so the form cannot
        // be touched while the request runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.getString(R.string.please_wait_colon));
        // Showing a dialog on a finishing activity can fail with a window token error, so it is
        // skipped then. The dismiss calls below use the same guard.
        if (!this.isFinishing()) progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String addedBy = AppUtil.prefs.getLoginId();

        String contractNo = null;
        // The literal text "null" counts as empty, so contractNo is sent as null.
        if (!TextUtils.isEmpty(Objects.requireNonNull(contractNoField.getText()).toString()) && !contractNoField.getText().toString().equals("null")) {
            contractNo = contractNoField.getText().toString().trim();
        }

        String materialIdStr = null;
        // A materialId of 0 means no material was chosen and is sent as null.
        if (materialId != 0) {
            materialIdStr = String.valueOf(materialId);
        }

        // The spinner position itself is sent, not an id from a list.
        int freightForPos = freightForSpinner.getSelectedItemPosition();

        int rateInt = 0;
        // Only the integer part of the rate is kept: "1250.75" becomes 1250. An empty field sends
        // 0.
        if (!Objects.requireNonNull(rateField.getText()).toString().isEmpty() && !rateField.getText().toString().equals("null")) {
            rateInt = Integer.parseInt(rateField.getText().toString().trim().split("\\.")[0]);
        }

        // Position 0 of the owner spinner means isOwner is true.
        boolean isOwner = ownerSpinner.getSelectedItemPosition() == 0;
        String remark = Objects.requireNonNull(remarkField.getText()).toString().trim();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject jsonObjectData = apiRequestBuilder.buildFreightUpdateRequest(
                loginId,
                lastLoginTime,
                freightId,
                addedBy,
                contractNo,
                fromCityId,
                destinationCityId,
                materialIdStr,
                weightId,
                truckTypeId,
                freightForPos,
                rateInt,
                applicableForText,
                applicableToText,
                isOwner,
                remark,
                selectedTransporterIds.toString(),
                false
        );

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        ApiCall<JsonObject> call = apiService.call(ConfigForAPIURL.addFreightDetailForCustomer, jsonObjectData);

        call.enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable throwable) {
                if (!AddFreight.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // SocketTimeoutException is itself an IOException, so this branch must come before
                // the IOException one or timeouts would get the generic title.
                if (throwable instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                    alertDialogBuilder.setTitle("Connection Timeout");
                    alertDialogBuilder.setMessage(AddFreight.this.getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    // In every failure dialog, Cancel closes the whole task, and OK re-runs
                    // submitFreight2, which reads the form again and reuses the progress dialog.
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alert) {
                            submitFreight2();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof NoConnectionError) {
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                    alertDialogBuilder.setTitle("Check your internet connection");
                    alertDialogBuilder.setMessage(AddFreight.this.getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alert) {
                            submitFreight2();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                    alertDialogBuilder.setTitle("Check your internet connection");
                    alertDialogBuilder.setMessage(AddFreight.this.getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alert) {
                            submitFreight2();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    // A cancelled call is only logged; no dialog is shown.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                        final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                        alertDialogBuilder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setMessage(AddFreight.this.getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                        alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);
                        alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                finishAffinity();
                            }
                        });
                        alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alert) {
                                submitFreight2();
                                alertDialogBuilder.dismissDialog();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            }

            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                if (!AddFreight.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject jsonObject = response.body();
                // Only a 200 response body is decrypted and read. Any other code shows the status
                // message and code in the dialog title.
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder_ = new ApiRequestBuilder();
                        JSONObject object = apiRequestBuilder_.decryptResponse(jsonObject);
                        boolean IsValid = object.getBoolean("IsValid");
                        // The flags are checked in order: IsValid, then IsAuthorisedUser, then
                        // IsSaved. A JSONException from a missing key is only printed, and the
                        // progress dialog is already dismissed.
                        if (IsValid) {
                            boolean IsAuthorisedUser = object.getBoolean("IsAuthorisedUser");
                            if (IsAuthorisedUser) {
                                boolean IsSaved = object.getBoolean("IsSaved");
                                if (IsSaved) {
                                    // show message that freight got saved
                                    ToastHelper.makeText(AddFreight.this, object.getString("Message"), Toast.LENGTH_LONG).show();
                                    // After a save the screen closes. When nothing is saved it
                                    // stays open with the entered values so they can be corrected.
                                    finish();
                                } else {
                                    // show message that freight got not saved
                                    ToastHelper.makeText(AddFreight.this, object.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // logout
                                AppUtil.logoutUser(AddFreight.this);
                                ToastHelper.makeText(AddFreight.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            String invalidateUserMessage = object.getString("Message");
                            ToastHelper.makeText(AddFreight.this, invalidateUserMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                    alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                    alertDialogBuilder.setMessage(AddFreight.this.getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alert) {
                            submitFreight2();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });
    }

    // Applicable FROM date picker fragment
    public static class ApplicableForPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int calMonth = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(
                    getActivity(),
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, calMonth, day);
            // From dates start at today, so past dates cannot be picked.
            dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = c.getTime();
            DateFormat dff = DateFormat.getDateInstance(
                    DateFormat.MEDIUM, Locale.US);
            dff.format(chosenDate);

            applicableForErrorView.setVisibility(View.GONE);
            // The field briefly holds the "M d yyyy" form so applicableForText captures it, then
            // shows "d/M/yyyy" instead. For example, month index 2 and day 5 give "3 5 <year>" as
            // the sent value and "5/3/<year>" on screen.
            applicableForEdit.setText(month + 1 + " " + day + " " + year);
            applicableForText = applicableForEdit.getText().toString();
            applicableForEdit.setText(day + "/" + (month + 1) + "/" + year);

            String applicableForDateStr = applicableForText;
            Date fromDate = null;
            // This pattern has to match the space-separated text written above. The parsed
            // local-midnight value becomes the lower bound of the To picker.
            DateFormat originalFormat = new SimpleDateFormat("M d yyyy");
            try {
                fromDate = originalFormat.parse(applicableForDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            fromDateMillis = fromDate.getTime();
            // The To field is enabled only here, after a From date has set fromDateMillis.
            applicableToEdit.setEnabled(true);
        }
    }

    // Applicable TO date picker fragment
    public static class ApplicableToPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int calMonth = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(
                    getActivity(),
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, calMonth, day);
            // The To picker cannot go before the chosen From date. fromDateMillis is static and
            // keeps the last From pick until the next one.
            dialog.getDatePicker().setMinDate(fromDateMillis);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = c.getTime();
            DateFormat dff = DateFormat.getDateInstance(
                    DateFormat.MEDIUM, Locale.US);
            dff.format(chosenDate);

            applicableToErrorView.setVisibility(View.GONE);
            // Same two-step write as the From picker: applicableToText gets "M d yyyy", and the
            // field then shows "d/M/yyyy".
            applicableToEdit.setText(month + 1 + " " + day + " " + year);
            applicableToText = applicableToEdit.getText().toString();
            applicableToEdit.setText(day + "/" + (month + 1) + "/" + year);
        }
    }
}
