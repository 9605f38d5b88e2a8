package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toast.ToastHelper;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import transporter.Transporter;
import transporter.TransporterPickerDialog;

/**
 * Screen for editing an existing freight entry. It is prefilled from intent extras and sends the
 * whole record back through submitFreightDetail.
 */
public class EditFreightDetail extends FragmentActivity {
    MaterialAutoCompleteTextView autoCompleteField;
    MaterialEditText contractNoField, fieldTwo, fieldThree;
    // Spinner
    Spinner materialSpinner, weightSpinner, truckTypeSpinner, freightForSpinner, statusSpinner;
    ImageButton imageButton;
    // Pref Trans
    TextView prefTransView, multiSelectErrorView;
    static TextView applicableForError, applicableToError;
    TextView fromLabel, toLabel, dateLabel;
    //Arrays & ArrayList
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ProgressDialog progressDialog;
    static EditText applicableForEdit, applicableToEdit;
    int materialIndex = 0, destinationId = 0;
    /**
     * These are static, so they are shared by every instance of this activity and keep their
     * values after it finishes, within the same process.
     */
    static String applicableForValue = null, applicableToValue = null;
    ArrayList<String> materialNames = new ArrayList<>(), weightNames = new ArrayList<>(), truckTypeNames = new ArrayList<>();
    int loadQuantity = 0, minLength = 0, maxLength = 0;
    ArrayList<Transporter> transporters = new ArrayList<>();
    TransporterPickerDialog helper;
    ArrayList<Integer> freightIds = new ArrayList<>();
    public static long applicableToMinDate;
    int loadState = 0;

    /**
     * Expects cityNames and cityIds to be parallel lists; the id at the name's index is stored.
     * With duplicate names the first match wins. A name missing from cityNames gives index -1, and
     * get() then throws.
     */
    private void onOriginItemSelected(AdapterView parent, View view, int position, long id) {
        String cityName = (String) parent.getItemAtPosition(position);
        int index = cityNames.indexOf(cityName);
        materialIndex = cityIds.get(index);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void onDestinationItemSelected(AdapterView parent, View view, int position, long id) {
        String cityName = (String) parent.getItemAtPosition(position);
        int index = cityNames.indexOf(cityName);
        destinationId = cityIds.get(index);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returning false leaves the touch unconsumed, so the field's own handling still runs. The
     * picker opens only on ACTION_UP, so one tap opens one dialog, but the error label is hidden
     * on every touch event.
     */
    private boolean onApplicableForTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showApplicableForPicker();
        }
        applicableForError.setVisibility(View.GONE);
        return false;
    }

    private boolean onApplicableToTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showApplicableToPicker();
        }
        applicableToError.setVisibility(View.GONE);
        return false;
    }

    private void onMultiSelectErrorClicked(View v) {
        multiSelectErrorView.setVisibility(View.GONE);
        helper.show(getSupportFragmentManager(), "multiSelectDialog");
    }

    private void showApplicableForPicker() {
        DialogFragment newFragment = new ApplicableForPickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    private void showApplicableToPicker() {
        DialogFragment newFragment = new ApplicableToPickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    private void populateMaterialSpinner() {
        ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, materialNames);
        materialSpinner.setAdapter(materialAdapter);
        // The selection is skipped when the extra is absent, empty or the literal text "null". The
        // truck-type and weight spinners below have no such check.
        if (!(getIntent().getStringExtra("MaterialName") == null || getIntent().getStringExtra("MaterialName").isEmpty() || getIntent().getStringExtra("MaterialName").equals("null")))
            materialSpinner.setSelection(materialNames.indexOf(getIntent().getStringExtra("MaterialName")));
    }

    private void populateTruckTypeSpinner() {
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, truckTypeNames);
        truckTypeSpinner.setAdapter(typeAdapter);
        truckTypeSpinner.setSelection(truckTypeNames.indexOf(getIntent().getStringExtra("TruckTypeName")));
    }

    private void populateWeightSpinner() {
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, weightNames);
        weightSpinner.setAdapter(typeAdapter);
        weightSpinner.setSelection(weightNames.indexOf(getIntent().getStringExtra("WeightName")));
    }

    /**
     * Appends the ids from the "transporterIds" extra to freightIds and marks the first
     * transporter with each id as selected. An id with no matching transporter is still kept in
     * freightIds. Malformed JSON stops the parsing, but the picker is still built from whatever
     * was collected.
     */
    private void loadTransporters2() {
        JSONArray freightIdsArray, transporterNameIdsArray;
        String transporterNames = null;
        try {
            // Mark the transporters already chosen for this freight as selected
            freightIdsArray = new JSONArray(getIntent().getStringExtra("transporterIds"));
            for (int i = 0; i < freightIdsArray.length(); i++) {
                freightIds.add(freightIdsArray.getInt(i));
                for (int x = 0; x < transporters.size(); x++) {
                    if (transporters.get(x).getId() == freightIdsArray.getInt(i)) {
                        transporters.get(x).setSelected(Boolean.TRUE);
                        break;
                    }
                }
            }
            // Joins names with ", ", for example ["A","B"] becomes "A, B". An empty array leaves
            // the label untouched.
            transporterNameIdsArray = new JSONArray(getIntent().getStringExtra("transporterNames"));
            for (int i = 0; i < transporterNameIdsArray.length(); i++) {
                if (transporterNames != null)
                    transporterNames = transporterNames + ", " + transporterNameIdsArray.getString(i);
                else
                    transporterNames = transporterNameIdsArray.getString(i);
            }
            if (transporterNames != null) prefTransView.setText(transporterNames);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        helper = new TransporterPickerDialog()
                .setTitle(getString(R.string.preferred_transporter))
                .setTitleSize(25.0F).setDoneLabel(getString(R.string.done))
                .setCancelLabel(getString(R.string.cancel))
                .setMinSelection(0)
                .setMaxSelection(transporters.size())
                .setSelectedIds(freightIds)
                .setItems(transporters)
                .setSelectionListener(new TransporterPickerDialog.SelectionListener() {

                    @Override
                    public void onSelectionChanged(ArrayList<Integer> selectedList, ArrayList<String> list2, String string) {
                        // The previous ids are replaced, not merged. The label is set inside the
                        // loop, so an empty selection clears freightIds but leaves the old label
                        // text showing.
                        freightIds = new ArrayList<>();
                        for (int i = 0; i < selectedList.size(); i++) {
                            freightIds.add(selectedList.get(i));
                            prefTransView.setText(string);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Also used as the retry path from every error dialog, so the progress dialog is created once
     * and reused on later calls.
     */
    private void submitFreightDetail() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) progressDialog.show();
        String loginId = AppUtil.prefs.getUserId();
        String role = AppUtil.prefs.getLastLoginTime();
        // The freight is always saved for the logged-in user's own id.
        String saveFreightFor = AppUtil.prefs.getUserId();
        String contractNo = null;
        int offeredRate, deliveryPreference;
        boolean isOpen;
        String remarks;
        // Blank or literal "null" input sends null. Trimming happens only after the check, so
        // whitespace-only input sends an empty string instead.
        if (!contractNoField.getText().toString().isEmpty() && !contractNoField.getText().toString().equals("null"))
            contractNo = contractNoField.getText().toString().trim();
        String requiredTonnage = null;

        // A quantity of 0 is sent as null, not "0".
        if (loadQuantity != 0) requiredTonnage = String.valueOf(loadQuantity);
        deliveryPreference = freightForSpinner.getSelectedItemPosition();
        // Only the whole-number part of the offered rate is sent
        if (!fieldTwo.getText().toString().isEmpty() && !fieldTwo.getText().toString().equals("null"))
            offeredRate = Integer.parseInt(fieldTwo.getText().toString().trim().split("\\.")[0]);
        else
            offeredRate = 0;
        // Spinner position 0 means open; any other position means closed.
        isOpen = statusSpinner.getSelectedItemPosition() == 0;
        remarks = fieldThree.getText().toString().trim();
        // ArrayList.toString gives the "[3, 7]" form, and "[]" when nothing is selected.
        String preferredTrans = freightIds.toString();
        boolean isActive = true;
        JsonObject object = new ApiRequestBuilder().buildFreightUpdateRequest(loginId, role, loadState, saveFreightFor, contractNo, materialIndex, destinationId, requiredTonnage, minLength, maxLength, deliveryPreference, offeredRate, applicableForValue, applicableToValue, isOpen, remarks, preferredTrans, isActive);
        ApiClient.getClient().create(ApiService.class).postJson(ConfigForAPIURL.addFreightDetailForCustomer,
                object).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                // The dismiss is skipped once the activity is finishing, so a late response does
                // not touch a dialog whose window is gone.
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                JsonObject jsonObject = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject decryptedObject = new ApiRequestBuilder().decryptResponse(jsonObject);
                        // The flags are checked in order: IsValid, then IsAuthorisedUser, then
                        // IsSaved. Only a saved result closes this screen; other outcomes just
                        // show the server message.
                        if (decryptedObject.getBoolean("IsValid")) {
                            if (decryptedObject.getBoolean("IsAuthorisedUser")) {
                                if (decryptedObject.getBoolean("IsSaved")) {
                                    ToastHelper.makeText(EditFreightDetail.this, decryptedObject.getString("Message"), 1).show();
                                    finish();
                                } else {
                                    ToastHelper.makeText(EditFreightDetail.this, decryptedObject.getString("Message"), 1).show();
                                }
                            } else {
                                // An unauthorised user has the session cleared and the whole task
                                // closed, not just this screen.
                                AppUtil.logoutUser(EditFreightDetail.this);
                                ToastHelper.makeText(EditFreightDetail.this, decryptedObject.getString("Message"), 0).show();
                                finishAffinity();
                            }
                        } else {
                            ToastHelper.makeText(EditFreightDetail.this, decryptedObject.getString("Message"), 1).show();
                        }
                    } catch (JSONException e) {
                        // A decrypt or missing-key failure is only logged; the user sees nothing
                        // and stays on the form.
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 shows the server status text and code, with retry
                    // or exit choices. The dialog cannot be dismissed by touching outside it or
                    // pressing back.
                    final Dialog dialog = new Dialog(EditFreightDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView text = dialog.findViewById(R.id.dialog_info);
                    TextView header = dialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());
                    text.setText(getString(R.string.error_msg));
                    Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                    dialogOk.setOnClickListener(view -> onRetry(dialog, view));
                    Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                    dialogCancel.setOnClickListener(view -> onDialogCancel(view));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable error) {
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                // SocketTimeoutException is itself an IOException, so it must be checked before
                // the IOException branch or it would get the generic connection message.
                if (error instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    // Set dialog title and message
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(getString(R.string.error_msg));
                    // Set positive button (OK)
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    // Customize Option Buttons
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            // Cancel closes every activity in the task, not only this one.
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            // Retry re-sends the full request built from the current field values.
                            submitFreightDetail();
                            alert.dismissAlert();
                        }
                    });
                    // Display dialog
                    alert.show();
                } else if (error instanceof NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    // Set dialog title and message
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    // Set positive button (OK)
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    // Customize Option Buttons
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            submitFreightDetail();
                            alert.dismissAlert();
                        }
                    });
                    // Display dialog
                    alert.show();
                } else if (error instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    // Set dialog title and message
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    // Set positive button (OK)
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    // Customize Option Buttons
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            submitFreightDetail();
                            alert.dismissAlert();
                        }
                    });
                    // Display dialog
                    alert.show();
                } else if (!call.isCanceled()) {
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    // Set dialog title and message
                    alert.setTitleText("Network Error : " + error.getLocalizedMessage());
                    alert.setContentText(getString(R.string.error_msg));
                    // Set positive button (OK)
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    // Customize Option Buttons
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            submitFreightDetail();
                            alert.dismissAlert();
                        }
                    });
                    // Display dialog
                    alert.show();
                } else {
                    System.out.println("Call was cancelled forcefully");
                }
            }

            private void onRetry(Dialog dialog, View view) {
                // The new request starts before this dialog is dismissed.
                submitFreightDetail();
                dialog.dismiss();
            }

            private void onDialogCancel(View view) {
                finishAffinity();
            }
        });
    }
}
