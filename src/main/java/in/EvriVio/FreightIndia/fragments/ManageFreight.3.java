package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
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

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import toast.ToastHelper;

/**
 * Freight list screen with pull-to-refresh. The filter dialog and the date pickers below work
 * directly on this fragment's fields, so their state outlives any one dialog.
 */
public class ManageFreight extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    LinearLayout contentLayout;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeRefresh;
    List<ShipmentData> freightList = new ArrayList<>();
    private FreightAdapter adapter;
    Button actionButton;
    /**
     * validateCities treats these as 0 while no city has been chosen. A non-zero value is what
     * lets a typed city name pass.
     */
    int pageIndex = 0, pageSize = 0;
    /**
     * Static because the picker fragments below are static nested classes and can reach these
     * fields only this way. A field must be assigned before its picker reports a date, or setText
     * throws a NullPointerException.
     */
    static EditText applicableForField, applicableToField;
    FilterDialog filterDialog;
    ArrayList<String> cityNames2 = new ArrayList<>();
    static String applicableForDate, applicableToDate;
    String fromCity = null, destinationCityName = null;
    /**
     * 0 here means nothing chosen and matches the placeholder row at index 0 of each list.
     * contractId alone starts at -1.
     */
    int fromCityId = 0, materialTypeIndex = 0, dropIndex = 0, fromCityPosition = 0,
            packagePosition = 0, ownerId = 0, contractId = -1;
    ArrayList<String> cityNames = new ArrayList<>(),
            cityIds = new ArrayList<>(),
            cityNamesList = new ArrayList<>(),
            destinationNames = new ArrayList<>(),
            contractNumbers = new ArrayList<>();
    Activity activity = null;
    private class FilterDialog extends Dialog {
        MaterialAutoCompleteTextView fromCityInput;
        MaterialAutoCompleteTextView toCityInput;
        MaterialEditText freightInput;
        MaterialEditText contractNoInput;
        Button searchButton, cancelButton;
        Spinner materialSpinner, packageSpinner, fromCitySpinner, materialTypeSpinner, freightTypeSpinner, freightForSpinner;
        Context context;
        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }
        private void setupMaterialSpinner() {
            ArrayAdapter<String> ownerAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, destinationNames);
            materialSpinner.setAdapter(ownerAdapter);
            // Index 0 is already the spinner's default, so a selection is applied only for a saved
            // non-zero position.
            if (packagePosition != 0) {
                materialSpinner.setSelection(packagePosition);
            }
        }
        private void setupFromCitySpinner() {
            ArrayAdapter<String> ownerAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNamesList);
            fromCitySpinner.setAdapter(ownerAdapter);
            if (fromCityPosition != 0) {
                fromCitySpinner.setSelection(fromCityPosition);
            }
        }
        private void setupPackageSpinner() {
            ArrayAdapter<String> ownerAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, contractNumbers);
            packageSpinner.setAdapter(ownerAdapter);
            // ownerId is used directly as the row index into contractNumbers.
            if (ownerId != 0) {
                packageSpinner.setSelection(ownerId);
            }
        }
        // A city typed in but not picked from the suggestions has no id and is rejected.
        private void validateCities() {
            // Old errors are cleared first, so only this check's results stay visible.
            fromCityInput.setError(null);
            toCityInput.setError(null);
            boolean cancel = false;
            View focusView = null;
            String fCity = toCityInput.getText().toString();
            String toCity = fromCityInput.getText().toString();
            if (!TextUtils.isEmpty(fCity) && pageIndex == 0) {
                toCityInput.setError(getString(R.string.invalid_city));
                focusView = toCityInput;
                cancel = true;
            }
            // Both fields are checked on their own. If both fail, focus ends on fromCityInput
            // because it is checked last.
            if (!TextUtils.isEmpty(toCity) && pageSize == 0) {
                fromCityInput.setError(getString(R.string.invalid_city));
                focusView = fromCityInput;
                cancel = true;
            }
            if (cancel) {
                focusView.requestFocus();
            } else {
                // The load starts before the dialog closes, and only when both checks pass. On
                // failure the dialog stays open with the errors shown.
                loadFreightData();
                dismiss();
            }
        }
        private void fetchMaterials() {
            // A single progress dialog is created once and reused on every retry.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // A dialog cannot be shown on a finishing activity, so it is skipped then. The request
            // is still sent.
            if(!requireActivity().isFinishing())
                progressDialog.show();
            String userId = AppUtil.prefs.getUserId();
            String authToken = AppUtil.prefs.getLastLoginTime();
            ApiClient apiProvider = ApiClient.getProvider();
            JsonObject jsonObject = new ApiRequestBuilder().buildLoadTypeRequest(userId, authToken, false);
            ApiService apiService = apiProvider.create(ApiService.class);
            ApiCall<JsonObject> apiCall = apiService.post(ConfigForAPIURL.materials, jsonObject);
            apiCall.enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                    // Each callback dismisses the progress dialog before branching, so it never
                    // stays up after a reply, including a cancelled call.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    JsonObject requestJsonObject = response.body();
                    int responseCode = response.code();
                    if (responseCode == 200) {
                        try {
                            JSONObject object = new ApiRequestBuilder().decryptResponse(requestJsonObject);
                            // IsValid false shows the server message and keeps the session.
                            // IsAuthorisedUser false logs out and closes every activity in the
                            // task.
                            if (object.getBoolean("IsValid")) {
                                boolean isValid = object.getBoolean("IsAuthorisedUser");
                                if (isValid) {
                                    JSONArray rowlogdata = new JSONArray(object.getString("Materials"));
                                    // New lists are assigned rather than cleared, so anything
                                    // still holding the old lists keeps the old entries. Index 0
                                    // is a placeholder with id "0", so cityNames.get(i) and
                                    // cityIds.get(i) always describe the same material. For
                                    // example, the second server row lands at index 2 in both
                                    // lists.
                                    cityNames = new ArrayList<>();
                                    cityIds = new ArrayList<>();
                                    cityNames.add(getString(R.string.select_material));
                                    cityIds.add("0");
                                    for (int i1 = 0; i1 < rowlogdata.length(); i1++) {
                                        JSONObject object1 = rowlogdata.getJSONObject(i1);
                                        cityNames.add(object1.getString("Name"));
                                        cityIds.add(object1.getString("Id"));
                                    }
                                    bindMaterialTypes();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.makeText(activity, object.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Every error alert offers the same choice: confirm retries the whole
                        // request, cancel closes all activities in the task.
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText(response.message() + " - " + responseCode);
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchMaterials();
                                alert.close();
                            }
                        });
                        alert.show();
                    }
                }
                @Override
                public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // SocketTimeoutException is a subclass of IOException, so it has to be tested
                    // before the IOException branch, or timeouts would get the internet-connection
                    // message.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Connection Timeout");
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchMaterials();
                                alert.close();
                            }
                        });
                        alert.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(getString(R.string.internet_error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchMaterials();
                                alert.close();
                            }
                        });
                        alert.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(getString(R.string.internet_error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchMaterials();
                                alert.close();
                            }
                        });
                        alert.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Network Error : "+t.getLocalizedMessage());
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchMaterials();
                                alert.close();
                            }
                        });
                        alert.show();
                    }
                }
            });
        }
    }

    public static class ApplicableForPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on the device's current date in its default time zone.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(),DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            applicableForField.setText((month + 1) + " " + day + " " + year);
            // This value is read back from the field between the two setText calls, so the order
            // of these three lines decides which format is stored.
            applicableForDate =
                    applicableForField.getText().toString();
            applicableForField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }
    public static class ApplicableToPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(),DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            applicableToField.setText((month + 1) + " " + day + " " + year);
            applicableToDate = applicableToField.getText().toString();
            applicableToField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }
}
